/*
 * Creates a document attachment on the server, copies the given stream into a file under
 * externalDir and uploads that file to the returned presigned URL. invokeSuspend collects the
 * create flow and, on its success, the upload flow nested inside it, reporting each Loading, Error
 * and Success through the view model. A finished upload appends the attachment to
 * viewModel.attachments and updates the attachment limit.
 */
package app.attachments.dialog

import app.core.attachments.provider.repository.model.AttachmentRequest
import app.core.resource.Resource
import com.branelor.hopewell.R
import kotlinx.coroutines.flow.collect
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class CreateDocumentAttachment(
        private val viewModel: AttachmentsViewModel,
        private val fileName: String,
        private val stream: InputStream?,
        private val externalDir: String
) {

    suspend fun invokeSuspend() {
        // A null folderId is sent as an empty string.
        viewModel.repository.createAttachment(
                viewModel.folderId.value ?: "",
                AttachmentRequest(
                        fileName,
                        viewModel.getMimeType(fileName)
                )).collect { resource ->

            if (resource is Resource.Success) {
                val attachment = viewModel.mapper.map(resource.data)

                val targetFile = File("$externalDir/${fileName}")
                // Rejects names that resolve outside externalDir, such as ../other.pdf;
                // return@collect only ends handling of this one emission.
                if (!isInsideDirectory(File("$externalDir/"), targetFile)) {
                    stream?.close()
                    viewModel.showError(R.string.error_message)
                    return@collect
                }

                //Store the content of the stream in the external directory
                stream?.let { inputStream ->
                    inputStream.use { input ->
                        FileOutputStream(targetFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                }

                // Runs after the copy has finished, so the file already holds the content; with a
                // null stream nothing was written before this upload.
                viewModel.repository.uploadAttachment(
                        attachment.presigned_url,
                        targetFile,
                        viewModel.getMimeType(fileName)
                ).collect { requestLoadUpload ->

                    if (requestLoadUpload is Resource.Success) {
                        viewModel.attachments.value?.add(attachment)
                        viewModel.mutableAttachment.value = attachment
                        viewModel.updateAttachmentLimit(viewModel.attachments.value)
                        viewModel.showSuccess(R.string.success_message)
                    }
                    if (requestLoadUpload is Resource.Error) {
                        viewModel.showError(R.string.error_message)
                    }
                    if (requestLoadUpload is Resource.Loading) {
                        viewModel.showLoading()
                    }
                }
            }
            if (resource is Resource.Error) {
                stream?.close()
                viewModel.showError(R.string.error_message)
            }
            if (resource is Resource.Loading) {
                viewModel.showLoading()
            }
        }
    }

    private fun isInsideDirectory(dir: File, file: File): Boolean {
        // The trailing separator stops a sibling prefix match: base /data/app/ accepts
        // /data/app/a.pdf but rejects /data/appx/a.pdf, which a bare /data/app would accept.
        val basePath = dir.canonicalPath.let { if (it.endsWith(File.separator)) it else it + File.separator }
        return file.canonicalPath.startsWith(basePath)
    }

}
