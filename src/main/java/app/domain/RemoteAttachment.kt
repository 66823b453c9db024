package app.domain

/** A photo to upload into the folder [id]. */
data class RemoteAttachment(val id: String = "")
