/*
 * Fetches one assignment by id through the API. The session's token is required on each call, and
 * the result is wrapped in a Resource flow.
 */
package app.assignments.repository

import app.assignments.data.models.Assignment
import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.submission.repository.AssignmentSubmission
import kotlinx.coroutines.flow.Flow

interface AssignmentsApi {
    fun assignment(token: String, id: String): Assignment

    /** Throws when refused. */
    fun submitAssignment(token: String, submission: AssignmentSubmission)
}

class AssignmentsRepository(private val api: AssignmentsApi, private val session: Session) {
    fun getAssignment(id: String): Flow<Resource<Assignment>> = resourceFlow { api.assignment(session.requireToken(), id) }
}
