package app.core.attachments.provider.repository.model

/** Registers a file [name] of mime [type]. */
data class AttachmentRequest(val name: String, val type: String, val folderId: String? = null)

/** The registered file: its bytes go to [presigned_url]. */
data class AttachmentResponse(val id: String, val presigned_url: String, val name: String)
