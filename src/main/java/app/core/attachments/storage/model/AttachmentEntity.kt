package app.core.attachments.storage.model

enum class AttachmentType { FILE, LINK }

/** Picks the icon; PHOTO: any other file. */
enum class AttachmentOrigin { PHOTO, PDF, WORDS, SHEETS, IMAGE, GOOGLE, LINK }

/** A row shows [displayName]; Serializable for the viewer's arguments. */
data class AttachmentEntity(
    val id: String = "",
    val url: String? = null,
    val name: String? = null,
    val type: AttachmentType = AttachmentType.FILE,
    val origin: AttachmentOrigin? = null,
    val size: Long = 0,
    val displayName: String = name.orEmpty(),
) : java.io.Serializable
