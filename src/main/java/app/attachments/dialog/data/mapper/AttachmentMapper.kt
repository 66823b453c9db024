package app.attachments.dialog.data.mapper

import app.core.attachments.provider.repository.model.AttachmentResponse
import com.branelor.attachments.provider.domain.Attachment

class AttachmentMapper {
    /** The file's url: its upload url without the signature. */
    fun map(r: AttachmentResponse) = Attachment(r.id, r.presigned_url.substringBefore('?'), r.presigned_url, r.name, "0")
}
