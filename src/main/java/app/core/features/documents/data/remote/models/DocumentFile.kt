package app.core.features.documents.data.remote.models

import java.io.Serializable

/** A file row: saved as "fileName.fileExtension"; the flags say how the folder listing shows it. */
open class DocumentFile(
    val id: Long,
    val fileName: String,
    val fileExtension: String = "",
    val url: String = ""
) : Serializable {
    var isParentFolder = false
    var isRootDirectory = false
    var isChildFile = false
}
