package app.submit_assignment.viewmodel

import app.core.resource.Resource
import com.branelor.hopewell.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

class SubmitFormCoroutine(private val viewModel: SubmitAssignmentViewModel) {
    suspend operator fun invoke() {
        viewModel.run {
            try {
                // The current response text ("" when null) and the selected attachments are copied
                // in before mapping.
                submission = submission.copy(
                    response = responseText.value ?: "",
                    attachments = attachments.value
                )
                // flowOn moves only the upstream flow to Dispatchers.IO. emit runs in the caller's
                // context.
                submitAssignmentRepository.submitAssignment(mapper.toAssignmentSubmission(submission))
                    .flowOn(Dispatchers.IO)
                    .collect(object : FlowCollector<Resource<*>> {
                        override suspend fun emit(value: Resource<*>) {
                            if (value is Resource.Success) {
                                attachmentCount.postValue(R.string.submit_assignment_success)
                                isSubmitting.postValue(false)
                            }
                            if (value is Resource.Loading) {
                                isSubmitting.postValue(true)
                            }
                            if (value is Resource.Error) {
                                // Turns an Error result into an exception, with its message and
                                // cause, so the catch below handles it the same as any other
                                // failure.
                                throw IllegalStateException(value.message, value.exception)
                            }
                        }
                    })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception, including the one from an Error result, clears isSubmitting
                // and shows the submit error.
                isSubmitting.postValue(false)
                uploadProgress.postValue(R.string.submit_assignment_error)
            }
        }
    }
}
