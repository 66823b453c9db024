package app.core.features.documents.data.repository

import app.core.features.documents.data.remote.models.DocumentItem

/** The section's root folder (id -1), loaded when the section is opened. */
class DocumentsFlow(repository: DocumentsRepository) {
    val flow = repository.folder(DocumentItem(DocumentItem.ROOT_ID, null))
}
