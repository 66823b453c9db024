/*
 * Loads one assignment by id and passes each emitted result to SetAssignmentCollector, which
 * updates the view model.
 */
package app.submit_assignment.viewmodel

class SetAssignmentCoroutine(val viewModel: SubmitAssignmentViewModel, private val assignmentId: String) {
    suspend operator fun invoke() {
        viewModel.run {
            assignmentsRepository.getAssignment(assignmentId).collect(SetAssignmentCollector(this@SetAssignmentCoroutine))
        }
    }
}
