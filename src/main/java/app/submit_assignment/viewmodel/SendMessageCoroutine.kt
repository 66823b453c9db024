package app.submit_assignment.viewmodel

import kotlinx.coroutines.CoroutineScope

class SendMessageCoroutine(val body: String, val viewModel: SubmitAssignmentViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // If the assignment or its teacher is null, the participant list still holds one entry,
        // the "" fallback.
        val source = viewModel.messageThreadRepository.createThread(
            viewModel.classesRepository.selectedClass.value.id,
            viewModel.roomsInfo.roomId,
            listOf(viewModel.assignmentLiveData.value?.teacher?.userId ?: ""))
        // Each thread emission is handled by SendMessageCollector, which reads the body and view
        // model from this object.
        source.collect(SendMessageCollector(this, scope))
    }
}
