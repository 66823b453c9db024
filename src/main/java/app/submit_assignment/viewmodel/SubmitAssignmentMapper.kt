/*
 * Maps thread attachments and picked files to AttachmentEntity, and a screen submission to the
 * AssignmentSubmission the repository sends. Both attachment paths go through
 * AttachmentMapper.fromFile, which picks the icon origin from a type string.
 */
package app.submit_assignment.viewmodel

import app.core.attachments.storage.model.AttachmentEntity
import app.core.attachments.storage.model.AttachmentOrigin.*
import app.core.attachments.storage.model.AttachmentType
import app.submission.repository.AssignmentSubmission
import app.submit_assignment.submission.AssignmentSubmissionUI
import com.branelor.rooms.message_thread.provider.domain.models.Attachment
import com.branelor.attachments.provider.domain.Attachment as PickedFile

class SubmitAssignmentMapper(val attachmentMapper: AttachmentMapper = AttachmentMapper()) {
    fun mapAttachments(files: List<Attachment>) = files.map { attachmentMapper.fromFile(it.id, it.url, it.fileName, it.mimeType) }

    /**
     * The file name doubles as the type, so the origin comes from its extension. A size such as
     * "1.5 MB" is not a whole number and becomes 0.
     */
    fun toAttachmentEntity(file: PickedFile) = attachmentMapper.fromFile(file.id, file.url, file.name, file.name, file.size.toLongOrNull() ?: 0)

    /**
     * A null url becomes an empty string, so the list keeps one entry per attachment.
     */
    fun toAssignmentSubmission(s: AssignmentSubmissionUI) = AssignmentSubmission(s.submissionId, s.response, s.attachments.map { it.url.orEmpty() })
}

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp")

class AttachmentMapper {
    /** GOOGLE: the icon tells a Drive link from others. */
    fun fromUrl(url: String) = AttachmentEntity(url, url, url, AttachmentType.LINK, GOOGLE)

    // Checks run top-down on substrings, so order decides. "application/pdf" gives PDF, and a
    // spreadsheet MIME type containing both "sheet" and "document" gives SHEETS. "photo.JPG" gives
    // IMAGE through its lowercased extension, and anything unmatched gives PHOTO.
    fun fromFile(id: String, url: String, name: String, type: String, size: Long = 0) = AttachmentEntity(id, url, name, AttachmentType.FILE,
        when { "pdf" in type -> PDF; "sheet" in type || "xls" in type -> SHEETS; "doc" in type -> WORDS; "image" in type || type.substringAfterLast('.').lowercase() in IMAGE_EXTENSIONS -> IMAGE; else -> PHOTO }, size)
}
