/*
 * Holds the attachments dialog's state in LiveData fields that the UI observes, and starts work
 * for picked files in viewModelScope. uploadAttachment chooses a path by the runtime type of the
 * attachment. A RemoteAttachment first gets an id and upload URL from the repository, and these go
 * to createPhotoAttachment. Video and document picks go straight to createDocumentAttachment.
 * addLink caps links at ten through updateLinkLimit, and the show methods post the error, success
 * and loading values.
 */
package app.attachments.dialog

import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.branelor.attachments.provider.domain.Attachment
import app.core.base.BaseViewModel
import app.domain.RemoteAttachment
import app.attachments.dialog.data.mapper.AttachmentMapper
import app.attachments.repository.AttachmentRepository
import app.core.attachments.provider.repository.model.AttachmentRequest
import java.io.InputStream
import app.core.attachments.provider.repository.model.AttachmentResponse
import app.core.resource.Resource
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AttachmentsViewModel(
    val repository: AttachmentRepository,
    val mapper: AttachmentMapper,
) : BaseViewModel() {

    val attachments = MutableLiveData<ArrayList<Attachment>>()

    val mutableAttachment = MutableLiveData<Attachment>()

    val attachment: LiveData<Attachment> = mutableAttachment

    private val attachmentLimitReached = MutableLiveData(false)

    val attachmentLimitReachedLive: LiveData<Boolean> = attachmentLimitReached

    /**
     * Starts as an empty list that addLink changes in place without setting a new value, so a
     * newly added link is announced through link instead.
     */
    val links = MutableLiveData(arrayListOf<Link>())

    private val mutableLink = MutableLiveData<Link>()

    val link: LiveData<Link> = mutableLink

    private val linkLimitReached = MutableLiveData(false)

    val linkLimitReachedLive: LiveData<Boolean> = linkLimitReached

    /**
     * Read in uploadAttachment, where an unset value is sent to the repository as an empty string.
     */
    val folderId = MutableLiveData<String>()

    fun uploadAttachment(
        inputStream: InputStream?,
        externalDir: String?,
        attachment: Any,
        fileName: String
    ) {
        // Matches on the runtime type, so an argument of any other type starts no work.
        when (attachment) {
            is RemoteAttachment -> {
                val id = attachment.id
                // The repository returns a flow. Each element is destructured into an id and an
                // upload URL, and that id shadows the outer one. launchIn collects the flow in
                // viewModelScope, so collection stops when the view model is cleared.
                repository.upload(folderId.value ?: "",
                    AttachmentRequest(name = fileName, type = getMimeType(fileName), folderId = id))
                    .onEach { (id, uploadUrl) ->
                        createPhotoAttachment(inputStream, fileName, externalDir, id, uploadUrl)
                    }.launchIn(viewModelScope)
            }
            is VideoAttachment -> {
                // Video and document picks take the same path and need no upload target from the
                // repository.
                viewModelScope.launch {
                    createDocumentAttachment(fileName, inputStream, externalDir)
                }
            }
            is Document -> {
                viewModelScope.launch {
                    createDocumentAttachment(fileName, inputStream, externalDir)
                }
            }
        }
    }

    fun addLink(link: Link) {
        // Adds only while fewer than ten links exist; on success it also publishes the new link
        // and marks the dialog finished.
        if (!updateLinkLimit(links.value)) {
            links.value?.add(link)
            mutableLink.value = link
            mutableFinished.value = true
        }
        // Recomputes the flag after the add, so going from nine links to ten turns
        // linkLimitReached true.
        updateLinkLimit(links.value)
    }

    // Takes everything after the last dot as the extension; unknown types fall back to a generic binary type
    fun getMimeType(name: String) =
        name.substring(name.lastIndexOf('.') + 1)
            .run { MimeTypeMap.getSingleton().getMimeTypeFromExtension(this) }
            ?: "application/octet-stream"

    // Returns true once the list holds ten or more items
    fun updateAttachmentLimit(attachmentList: ArrayList<Attachment>?) =
        (attachmentList?.size ?: 0).let {
            // A null list counts as zero and returns false. Size 9 returns false and size 10
            // returns true.
            if (it < 10) {
                attachmentLimitReached.value = false
                false
            } else {
                attachmentLimitReached.value = true
                true
            }
        }

    // Returns true once the list holds ten or more items
    fun updateLinkLimit(linkList: ArrayList<Link>?) =
        (linkList?.size ?: 0).let {
            if (it < 10) {
                linkLimitReached.value = false
                false
            } else {
                linkLimitReached.value = true
                true
            }
        }

    val mutableErrorRes = MutableLiveData<Int>()

    val errorRes: LiveData<Int> = mutableErrorRes

    val mutableSuccessRes = MutableLiveData<Int>()

    val successRes: LiveData<Int> = mutableSuccessRes

    val mutableLoading = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean> = mutableLoading

    val mutableFinished = MutableLiveData(false)

    val finished: LiveData<Boolean> = mutableFinished

    val mutableEnabled = MutableLiveData(true)

    val enabled: LiveData<Boolean> = mutableEnabled

    /**
     * postValue lets these methods be called from background threads; each one also clears the
     * loading flag.
     */
    fun showError(errorRes: Int) {
        mutableLoading.postValue(false)
        mutableErrorRes.postValue(errorRes)
    }

    fun showSuccess(successRes: Int) {
        mutableLoading.postValue(false)
        mutableSuccessRes.postValue(successRes)
    }

    fun showLoading() {
        mutableLoading.postValue(true)
    }

    /**
     * Wraps the id, upload URL and file name in a successful Resource and passes it to
     * CreatePhotoAttachment, which receives this view model as its first argument.
     */
    suspend fun createPhotoAttachment(stream: InputStream?, fileName: String, externalDir: String?, id: String, uploadUrl: String) =
        CreatePhotoAttachment(this, stream, fileName, externalDir).invokeSuspend(Resource.Success(AttachmentResponse(id, uploadUrl, fileName)))

    /**
     * A null externalDir is passed on as an empty string.
     */
    suspend fun createDocumentAttachment(fileName: String, stream: InputStream?, externalDir: String?) =
        CreateDocumentAttachment(this, fileName, stream, externalDir ?: "").invokeSuspend()
}
