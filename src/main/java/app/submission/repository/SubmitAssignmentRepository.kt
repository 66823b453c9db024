/*
 * Sends an assignment submission to the API with the session token, as a resource flow.
 */
package app.submission.repository

import app.assignments.repository.AssignmentsApi
import app.core.auth.session.Session
import app.core.resource.resourceFlow

/** What is sent for the submission [submissionId]. */
data class AssignmentSubmission(val submissionId: String, val response: String, val attachmentUrls: List<String>)

class SubmitAssignmentRepository(private val api: AssignmentsApi, private val session: Session) {
    /**
     * Each call returns a new flow. Attachments go over as plain url strings inside
     * AssignmentSubmission.
     */
    fun submitAssignment(submission: AssignmentSubmission) = resourceFlow { api.submitAssignment(session.requireToken(), submission) }
}
