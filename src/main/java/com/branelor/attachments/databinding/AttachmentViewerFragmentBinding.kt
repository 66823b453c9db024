/*
 * Hand-written binding for the viewer layout. It finds the views once, and bindViews pushes the
 * state's attachment name and its progress and error flags into them.
 */
package com.branelor.attachments.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.attachments.dialog.AttachmentsDialogState
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of attachment_viewer_fragment.xml: the name, progress and error follow the state. */
class AttachmentViewerFragmentBinding(root: View) : BaseBinding(root, 3) {
    val ivImage: ImageView = root.findViewById(R.id.ivImage)
    val tvName: TextView = root.findViewById(R.id.tvName)
    private val pbProgress: View = root.findViewById(R.id.pbProgress)
    private val tvError: View = root.findViewById(R.id.tvError)

    /**
     * Setting a new state rebinds all views.
     */
    var viewModel: AttachmentsDialogState? = null
        set(value) { field = value; invalidateAll() }

    /**
     * Uses slots 0 to 2, matching the count of 3 passed to BaseBinding.
     */
    override fun bindViews() {
        tvName.text = observe(0, viewModel?.selectedAttachmentData)?.displayName
        // Only true shows the view; false or no value hides it.
        pbProgress.isVisible = observe(1, viewModel?.progressVisibleData) == true
        tvError.isVisible = observe(2, viewModel?.errorVisibleData) == true
    }
}
