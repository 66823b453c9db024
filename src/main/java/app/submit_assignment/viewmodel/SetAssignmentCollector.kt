/*
 * Turns a loaded assignment into the screen's UI model, then fills the submit form, the button
 * mode and the title from it. SetAssignmentCoroutine collects the repository's assignment flow
 * into this collector. On success it builds AssignmentUI with formatted dates and one attachment
 * list made from files and links, renames link attachments to their page titles, and stores the
 * model and the response already sent. It then picks the button state and title from
 * requiresSubmission, isSubmitted, isGraded and the user's viewOnly flag. On error it only ends
 * the submitting state and shows a loading error.
 */
package app.submit_assignment.viewmodel

import app.assignments.data.models.Assignment
import app.core.attachments.storage.model.AttachmentType
import app.core.resource.Resource
import app.submit_assignment.submission.AssignmentSubmissionUI
import app.utils.fetchPageTitle
import app.utils.getISO8601FormattedDate
import app.utils.getISO8601FormattedTime
import app.utils.getISOFormattedDateWithMillisecs
import app.utils.getISOFormattedTimeWithMillisecs
import com.branelor.app.submit_assignment.AssignmentUI
import com.branelor.app.submit_assignment.ContentUI
import com.branelor.app.submit_assignment.SubmissionUI
import com.branelor.app.submit_assignment.TeacherUI
import com.branelor.hopewell.R
import kotlinx.coroutines.flow.FlowCollector

class SetAssignmentCollector(private val coroutine: SetAssignmentCoroutine):
    FlowCollector<Resource<Assignment>> {
    override suspend fun emit(value: Resource<Assignment>) {
        coroutine.viewModel.run {
            when(value) {
                is Resource.Success -> {
                    val assignment = value.data
                    // The three label strings go into the model next to the formatted date and
                    // time parts, so each date is shown with its own label.
                    val dueAtFormat = application.getString(R.string.due_date)
                    val createdAtFormat = application.getString(R.string.created_date)
                    val turnedInAtFormat = application.getString(R.string.turned_in_date)
                    val teacher = assignment.teacher
                    val assignmentSubmission = assignment.submission
                    val content = assignmentSubmission.content
                    // The attachment list holds the mapped file attachments first, then one entry
                    // per link built by fromUrl. The raw links are also passed on their own. dueAt
                    // uses the ISO8601 formatters, while createdAt and turnedInAt use the
                    // millisecond ones. The score joins score and scoreLabel with a space, so "8"
                    // and "points" give "8 points". The run block returns a copy, so assignmentUI
                    // ends up holding the renamed attachments.
                    var assignmentUI = AssignmentUI(
                        assignment.id,
                        assignment.type,
                        TeacherUI(
                            teacher.userId,
                            teacher.firstName,
                            teacher.lastName,
                            teacher.avatarUrl,
                            teacher.userId
                        ),
                        assignment.status,
                        assignment.title,
                        assignment.description,
                        assignment.labels,
                        mapper.mapAttachments(assignment.attachments) +
                            assignment.links.map { mapper.attachmentMapper.fromUrl(it) },
                        assignment.links,
                        assignment.groupName,
                        assignment.points,
                        assignment.durationLabel,
                        assignment.duration,
                        dueAtFormat,
                        assignment.dueAt.getISO8601FormattedDate(),
                        assignment.dueAt.getISO8601FormattedTime(),
                        assignment.availability,
                        createdAtFormat,
                        assignment.createdAt.getISOFormattedDateWithMillisecs(),
                        assignment.createdAt.getISOFormattedTimeWithMillisecs(),
                        assignment.sourcePost,
                        assignment.requiresSubmission,
                        submission = SubmissionUI(
                            assignmentSubmission.id,
                            assignmentSubmission.userId,
                            assignmentSubmission.status,
                            assignmentSubmission.dueStatus,
                            assignmentSubmission.isGraded,
                            assignmentSubmission.isSubmitted,
                            assignmentSubmission.grade,
                            assignmentSubmission.feedback,
                            assignmentSubmission.points,
                            assignmentSubmission.hiddenUntil,
                            turnedInAtFormat,
                            assignmentSubmission.turnedInAt.getISOFormattedDateWithMillisecs(),
                            assignmentSubmission.turnedInAt.getISOFormattedTimeWithMillisecs(),
                            assignmentSubmission.attempt,
                            ContentUI(
                                content.id,
                                content.response,
                                content.threadId,
                                content.senderId,
                                content.body,
                                content.htmlContent,
                                mapper.mapAttachments(content.attachments)
                            ),
                            score = assignmentSubmission.score + " " + assignmentSubmission.scoreLabel
                        )
                    ).run {
                        // Link attachments are shown with the title of the page they point to
                        copy(
                            attachments = attachments.map { attachment ->
                                var displayName = attachment.displayName
                                // Only LINK attachments are renamed, with one fetchPageTitle call
                                // per link inside this emit. A link with no url still gets a call.
                                if (attachment.type == AttachmentType.LINK) {
                                    displayName = fetchPageTitle(attachment.url ?: "")
                                }
                                // Every attachment is copied, so non-link ones keep their own
                                // displayName.
                                attachment.copy(displayName = displayName)
                            })
                    }

                    coroutine.viewModel.assignment.value = assignmentUI
                    // Keeps the submission id and the response already sent. SubmitFormCoroutine
                    // later copies this with the edited response and attachments before
                    // submitting.
                    submission = AssignmentSubmissionUI(
                        assignment.submission.id,
                        assignment.submission.content.response
                    )
                    // The field shows the response already sent, and leaving it unedited is no change.
                    savedResponse.postValue(submission.response)
                    responseText.postValue(submission.response)
                    // The button mode depends only on requiresSubmission, not on whether the work
                    // is already submitted or graded.
                    if (assignment.requiresSubmission) {
                        event.postValue(SubmitButtonState.SUBMIT)
                    } else {
                        event.postValue(SubmitButtonState.MARK_STATUS)
                    }

                    val isSubmitted = assignment.submission.isSubmitted
                    val isGraded = assignment.submission.isGraded
                    val isViewOnly = authRepository.loadUser().viewOnly
                    // For view-only users isAssignmentSubmitted is never posted here, so it keeps
                    // whatever value it had.
                    if (!isViewOnly) {
                        isAssignmentSubmitted.postValue(isSubmitted)
                    }
                    // The view-only check comes first. Otherwise, isSubmitted true with isGraded
                    // false gives resubmit_assignment, and once graded the title falls back to
                    // view_assignment, the same one view-only users get.
                    submitTitle.value = application.getString(
                        when {
                            isViewOnly -> R.string.view_assignment
                            !isSubmitted -> R.string.submit_assignment
                            !isGraded -> R.string.resubmit_assignment
                            else -> R.string.view_assignment
                        }
                    )
                }
                is Resource.Error -> {
                    // An error clears isSubmitting and uses uploadProgress to show the loading
                    // error. The UI model and the form keep their earlier values.
                    isSubmitting.postValue(false)
                    uploadProgress.postValue(R.string.loading_error)
                }
                else -> Unit
            }
        }
    }
}
