/*
 * Builds one-level DocumentItem trees from the API's flat record lists inside resourceFlow, using
 * the session's token. folder splits one folder's records into subfolders and files. search wraps
 * the matching files in a folder that carries SEARCH_ID.
 */
package app.core.features.documents.data.repository

import app.core.auth.session.Session
import app.core.features.documents.data.remote.models.DocumentFile
import app.core.features.documents.data.remote.models.DocumentItem
import app.core.features.documents.data.remote.models.DocumentRecord
import app.core.resource.Resource
import app.core.resource.resourceFlow
import kotlinx.coroutines.flow.Flow

class DocumentsRepository(private val api: DocumentsApi, private val session: Session) {

    /** The folder with its folders and files; the root lists the top level. */
    fun folder(folder: DocumentItem): Flow<Resource<DocumentItem>> = resourceFlow {
        // The root id -1 is sent as null, meaning the top level; requireToken throws inside the
        // flow when no token is held.
        val records = api.documents(session.requireToken(), folder.id.takeIf { it != DocumentItem.ROOT_ID })
        // Keeps the requested folder's id and name; subfolders are built empty, and their contents
        // load when they are opened.
        DocumentItem(
            folder.id, folder.name,
            records.filter { it.folder }.map { DocumentItem(it.id, it.name) },
            records.filterNot { it.folder }.map(::toFile)
        )
    }

    /** The files whose name holds [query]. */
    fun search(query: String): Flow<Resource<DocumentItem>> = resourceFlow {
        // Search results hold files only and never folders.
        DocumentItem(DocumentItem.SEARCH_ID, null, files = api.searchDocuments(session.requireToken(), query).map(::toFile))
    }

    /**
     * Copies the name, extension and url; the parent and class ids are dropped.
     */
    private fun toFile(record: DocumentRecord) = DocumentFile(record.id, record.name, record.extension, record.url)
}
