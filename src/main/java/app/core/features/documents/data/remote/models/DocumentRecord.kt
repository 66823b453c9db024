package app.core.features.documents.data.remote.models

/** A folder or file of a class's documents as the server sends it; [parentId] null at the top level. */
data class DocumentRecord(
    val id: Long,
    val classId: Long,
    val parentId: Long?,
    val name: String,
    val folder: Boolean = false,
    val extension: String = "",
    val url: String = ""
)
