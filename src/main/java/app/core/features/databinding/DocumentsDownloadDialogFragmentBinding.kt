/*
 * Hand-written binding for the download dialog. It finds its views once and shows the chosen
 * file's name after file is set.
 */
package app.core.features.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.core.base.databinding.BaseBinding
import app.core.features.documents.data.remote.models.DocumentFile
import com.branelor.hopewell.R

/** Binding of documents_download_dialog_fragment.xml: the name of the file being downloaded. */
class DocumentsDownloadDialogFragmentBinding(root: View) : BaseBinding(root) {
    /**
     * Looked up at construction, so a layout missing these ids fails here.
     */
    val tvFileName: TextView = root.findViewById(R.id.tvFileName)
    val btnCancel: View = root.findViewById(R.id.btnCancel)

    var file: DocumentFile? = null
        set(value) {
            field = value
            // Each assignment marks the binding dirty and requests a rebind, so bindViews runs
            // afterwards rather than right away.
            invalidateAll()
        }

    override fun bindViews() {
        // A fileName "notes" with extension "pdf" shows "notes.pdf"; a null file clears the text.
        tvFileName.text = file?.run { "$fileName.$fileExtension" }
    }

    companion object {
        fun inflate(inflater: LayoutInflater) = DocumentsDownloadDialogFragmentBinding(
            inflater.inflate(R.layout.documents_download_dialog_fragment, null, false)
        )
    }
}
