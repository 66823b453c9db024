package app.attachments.dialog

import androidx.fragment.app.DialogFragment
import com.branelor.attachments.provider.domain.Attachment

/** The attachment picker: the attachments work builds it. */
class AttachmentPickerFragment : DialogFragment() {
    var attachmentListener: (Attachment?) -> Unit = {}
    var linkListener: (Link?) -> Unit = {}
}
