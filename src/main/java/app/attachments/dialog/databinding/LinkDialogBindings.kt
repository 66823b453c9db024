/*
 * View bindings for the two link dialogs. Each looks up its text field and add button once from
 * the inflated root. The inflate helpers pass no parent, so the root's XML layout params are not
 * applied until a dialog attaches the view.
 */
package app.attachments.dialog.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of insert_link_dialog_fragment.xml. */
class InsertLinkDialogFragmentBinding(root: View) : BaseBinding(root) {
    val tieLink: EditText = root.findViewById(R.id.tieLink)
    val bAddLink: Button = root.findViewById(R.id.bAddLink)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            InsertLinkDialogFragmentBinding(inflater.inflate(R.layout.insert_link_dialog_fragment, null, false))
    }
}

/** Binding of google_drive_link_dialog_fragment.xml. */
class GoogleDriveLinkDialogFragmentBinding(root: View) : BaseBinding(root) {
    val tieGoogleDriveLink: EditText = root.findViewById(R.id.tieGoogleDriveLink)
    val bAddLink: Button = root.findViewById(R.id.bAddLink)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            GoogleDriveLinkDialogFragmentBinding(inflater.inflate(R.layout.google_drive_link_dialog_fragment, null, false))
    }
}
