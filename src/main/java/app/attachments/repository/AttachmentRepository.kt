/*
 * Registers a file with the attachment service, which returns its id and presigned url, then
 * uploads the bytes to that url. The session token is required for each registration.
 */
package app.attachments.repository

import app.core.attachments.provider.repository.model.AttachmentRequest
import app.core.attachments.provider.repository.model.AttachmentResponse
import app.core.auth.session.Session
import app.core.resource.resourceFlow
import java.io.File
import kotlinx.coroutines.flow.flow

interface AttachmentApi {
    fun createAttachment(token: String, folderId: String, request: AttachmentRequest): AttachmentResponse

    /** Stores [bytes] at a presigned [url]; throws when refused. */
    fun upload(url: String, bytes: ByteArray, type: String)
}

class AttachmentRepository(private val api: AttachmentApi, private val session: Session) {
    /**
     * Wraps the registration in a Resource flow. upload makes the same call from a plain flow that
     * emits the bare response, so a thrown error reaches its collector.
     */
    fun createAttachment(folderId: String, request: AttachmentRequest) =
        resourceFlow { api.createAttachment(session.requireToken(), folderId, request) }

    /** The registered file's id and upload url. */
    fun upload(folderId: String, request: AttachmentRequest) =
        flow { emit(api.createAttachment(session.requireToken(), folderId, request)) }

    /**
     * readBytes loads the entire file into memory before the request is made.
     */
    fun uploadAttachment(url: String, file: File, type: String) = resourceFlow { api.upload(url, file.readBytes(), type) }
}
