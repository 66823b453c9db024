package app.core.features.documents.data.repository

import app.core.features.documents.data.remote.models.DocumentRecord

/** The documents of the signed-in user's class. */
interface DocumentsApi {
    fun documents(token: String, folderId: Long?): List<DocumentRecord>
    fun searchDocuments(token: String, query: String): List<DocumentRecord>
}
