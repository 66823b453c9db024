/*
 * Binds the failed-message sheet's retry and cancel buttons, looked up by id from the root. Its
 * inflate passes the attach flag straight to the inflater.
 */
package app.rooms.message_thread.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of message_failed_bottom_sheet_dialog.xml. */
class MessageFailedBottomSheetDialogBinding(root: View) : BaseBinding(root) {
    val retryButton: Button = root.findViewById(R.id.retryButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            MessageFailedBottomSheetDialogBinding(inflater.inflate(R.layout.message_failed_bottom_sheet_dialog, parent, attach))
    }
}
