/*
 * Only registers a video attachment record in folderId (an empty string when null) and shows a
 * success or error message; nothing is uploaded, and Loading emissions are ignored.
 */
package app.attachments.dialog

import app.core.attachments.provider.repository.model.AttachmentRequest
import app.core.resource.Resource
import com.branelor.hopewell.R
import kotlinx.coroutines.flow.collect

class CreateVideoAttachment(
        private val viewModel: AttachmentsViewModel,
        private val fileName: String
) {

    suspend fun invokeSuspend() {
        viewModel.repository.createAttachment(
                viewModel.folderId.value ?: "",
                AttachmentRequest(
                        fileName,
                        viewModel.getMimeType(fileName)
                )).collect { resource ->

            if (resource is Resource.Success) {
                viewModel.showSuccess(R.string.success_message)
            }
            if (resource is Resource.Error) {
                viewModel.showError(R.string.error_message)
            }
        }
    }

}
