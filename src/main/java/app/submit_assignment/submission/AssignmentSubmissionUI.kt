/*
 * Submission state: an id, editable response text and attachments, all empty by default.
 */
package app.submit_assignment.submission

import app.core.attachments.storage.model.AttachmentEntity as Attachment

data class AssignmentSubmissionUI(
    val submissionId: String = "",
    var response: String = "",
    val attachments: List<Attachment> = listOf()
)
