/*
 * View model holding LiveData for the dialog: the selected attachment, the attachment list, and
 * the progress and error visibility flags.
 */
package app.attachments.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.attachments.storage.model.AttachmentEntity as AttachmentItem
import app.core.base.BaseViewModel

class AttachmentsDialogState : BaseViewModel() {

    val selectedAttachment = MutableLiveData<AttachmentItem>()

    /**
     * Same object as selectedAttachment, exposed read-only; the two Data fields below are likewise
     * the same objects, still mutable.
     */
    val selectedAttachmentData: LiveData<AttachmentItem> = selectedAttachment

    val attachments = MutableLiveData<List<AttachmentItem>>()

    val progressVisible = MutableLiveData<Boolean>()
    val errorVisible = MutableLiveData<Boolean>()

    val progressVisibleData: MutableLiveData<Boolean> = progressVisible

    val errorVisibleData: MutableLiveData<Boolean> = errorVisible

}
