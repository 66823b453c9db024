/*
 * Handles a create-attachment result for a photo that the caller has already received. On Success
 * it decodes the input stream into a bitmap, re-encodes it as JPEG into a file under externalDir
 * and uploads that file to the presigned URL. Upload results update the view model the same way as
 * for documents. Error and Loading from either step show the error or loading state.
 */
package app.attachments.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.attachments.provider.repository.model.AttachmentResponse
import app.core.resource.Resource
import com.branelor.hopewell.R
import kotlinx.coroutines.flow.collect
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class CreatePhotoAttachment(
        private val viewModel: AttachmentsViewModel,
        private val inputStream: InputStream?,
        private val fileName: String,
        private val externalDir: String?
) {

    suspend fun invokeSuspend(resource: Resource<Any>) {
        if (resource is Resource.Success) {
            // The cast throws if Success carries anything other than an AttachmentResponse.
            val attachmentResponse = resource.data as AttachmentResponse
            val attachment = viewModel.mapper.map(attachmentResponse)

            val file = kotlin.run {
                inputStream?.let { safeStream ->
                    // A stream that holds no image gives no file, so the error is shown below.
                    val bitmap: Bitmap = BitmapFactory.decodeStream(safeStream) ?: return@let null
                    // A null externalDir becomes an empty string, so the path starts at the root
                    // separator, for example /photo.jpg.
                    val dir = externalDir ?: ""
                    var imgFile: File? = null
                    try {
                        val candidate = File("$dir${File.separator}$fileName")
                        if (!isInsideDirectory(File("$dir${File.separator}"), candidate)) {
                            throw IOException("File name resolves outside the target directory")
                        }
                        imgFile = candidate
                        // A false result for an existing file is ignored; FileOutputStream below
                        // truncates and overwrites it anyway.
                        imgFile.createNewFile()
                        val bos = ByteArrayOutputStream()
                        // Every photo is re-encoded as JPEG at quality 100 whatever its source
                        // format, and the whole result is held in memory before it is written.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        val bitmapData = bos.toByteArray()

                        //write the bytes in file
                        FileOutputStream(imgFile).use { fos ->
                            fos.write(bitmapData)
                            fos.flush()
                        }
                    } catch (e: Exception) {
                        // Failures are logged and leave imgFile null (error shown below).
                        e.printStackTrace()
                        imgFile = null
                    }
                    imgFile
                }
            }

            // A null stream, an undecodable image, a name rejected by the path check or a failed
            // write ends with no upload and the error message.
            file?.let {
                viewModel.repository.uploadAttachment(attachment.presigned_url,
                        it,
                        viewModel.getMimeType(fileName))
                        .collect { requestLoadUpload ->

                            if (requestLoadUpload is Resource.Success) {
                                // The list is appended in place only when attachments.value is
                                // non-null; mutableAttachment is set either way.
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
            } ?: viewModel.showError(R.string.error_message)
        }
        if (resource is Resource.Error) {
            viewModel.showError(R.string.error_message)
        }
        if (resource is Resource.Loading) {
            viewModel.showLoading()
        }
    }

    private fun isInsideDirectory(dir: File, file: File): Boolean {
        // Same check as for documents: the canonical base ending in a separator stops /pics from
        // matching /picsx/a.jpg.
        val basePath = dir.canonicalPath.let { if (it.endsWith(File.separator)) it else it + File.separator }
        return file.canonicalPath.startsWith(basePath)
    }

}
