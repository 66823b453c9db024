package app.core.features.documents.data.remote.models

/** A folder with its contents; the section's root is [ROOT_ID] (no name), search results [SEARCH_ID]. */
class DocumentItem(
    id: Long,
    val name: String?,
    val folders: List<DocumentItem> = emptyList(),
    val files: List<DocumentFile> = emptyList()
) : DocumentFile(id, name.orEmpty()) {
    val title: String? get() = name

    companion object {
        const val ROOT_ID = -1L
        const val SEARCH_ID = -2L
    }
}
