/*
 * Data classes for an assignment as received from the server, with its teacher and the user's
 * submission nested inside. Every field has a default (empty strings and lists, false, 0, empty
 * nested objects), so an instance can be built from partial data. An assignment requires a
 * submission unless requiresSubmission is set to false.
 */
package app.assignments.data.models

import com.branelor.rooms.message_thread.provider.domain.models.Attachment

/** An assignment as the server sends it. */
data class Assignment(
    val id: String = "", val type: String = "", val teacher: AssignmentTeacher = AssignmentTeacher(), val status: String = "",
    val title: String = "", val description: String = "", val labels: List<String> = listOf(),
    val attachments: List<Attachment> = listOf(), val links: List<String> = listOf(), val groupName: String = "",
    val points: String = "", val durationLabel: String = "", val duration: String = "", val dueAt: String = "",
    val availability: String = "", val createdAt: String = "", val sourcePost: String = "",
    val requiresSubmission: Boolean = true, val submission: Submission = Submission(),
)

/**
 * The assignment's teacher; each part is an empty string when not given.
 */
data class AssignmentTeacher(val userId: String = "", val firstName: String = "", val lastName: String = "", val avatarUrl: String = "")

/**
 * The user's submission. grade, points and score are kept as the server's strings rather than
 * numbers, and attempt starts at 0.
 */
data class Submission(
    val id: String = "", val userId: String = "", val status: String = "", val dueStatus: String = "",
    val isGraded: Boolean = false, val isSubmitted: Boolean = false, val grade: String = "", val feedback: String = "",
    val points: String = "", val hiddenUntil: String = "", val turnedInAt: String = "", val attempt: Int = 0,
    val content: SubmissionContent = SubmissionContent(), val score: String = "", val scoreLabel: String = "",
)

/**
 * What was handed in: the response or message body, its HTML form and its attachments.
 */
data class SubmissionContent(
    val id: String = "", val response: String = "", val threadId: String = "", val senderId: String = "",
    val body: String = "", val htmlContent: String = "", val attachments: List<Attachment> = listOf(),
)
