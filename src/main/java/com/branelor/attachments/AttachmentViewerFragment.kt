/*
 * Full-screen viewer for one attachment in a list. navigateToViewer packs the list and position
 * into arguments, and bindViewModel puts them into an AttachmentsDialogState made by the base
 * fragment's view model factory. observeViewModel then reacts to each selected attachment. Images
 * load through Glide while the state's progress and error flags drive the layout through the
 * binding; other types show only their icon.
 */
package com.branelor.attachments

import android.graphics.drawable.Drawable
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import app.attachments.dialog.AttachmentViews
import app.attachments.dialog.AttachmentsDialogState
import app.core.attachments.storage.model.AttachmentEntity
import app.core.attachments.storage.model.AttachmentOrigin
import app.core.base.BaseFragment
import com.branelor.attachments.databinding.AttachmentViewerFragmentBinding
import com.branelor.hopewell.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Shows the selected attachment of a list: an image through Glide, else the file's icon and name. */
class AttachmentViewerFragment : BaseFragment<AttachmentViewerFragmentBinding>() {
    private val state: AttachmentsDialogState by viewModels { getViewModelFactory() }

    override fun getLayoutId() = R.layout.attachment_viewer_fragment
    override fun getBaseViewModel() = state

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun bindViewModel() {
        // Reads back the ArrayList that navigateToViewer stored; the element type is unchecked.
        val list = requireArguments().getSerializable("attachments") as List<AttachmentEntity>
        state.attachments.value = list
        // A position outside the list throws IndexOutOfBoundsException.
        state.selectedAttachment.value = list[requireArguments().getInt("position")]
        binding.viewModel = state
    }

    override fun observeViewModel() {
        state.selectedAttachmentData.observe(viewLifecycleOwner) { attachment ->
            if (attachment.origin != AttachmentOrigin.IMAGE) {
                with(AttachmentViews) { binding.ivImage.setAttachmentIcon(attachment) }
                return@observe
            }
            // Progress goes on before each request and off in either callback.
            state.progressVisible.value = true
            Glide.with(this).load(attachment.url).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    state.progressVisible.value = false
                    state.errorVisible.value = true
                    // Returning false lets Glide carry on with its normal handling, so the target
                    // still receives the error or the image.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    state.progressVisible.value = false
                    return false
                }
            }).into(binding.ivImage)
        }
    }

    companion object {
        /**
         * Copies the list into an ArrayList so the Bundle stores it as Serializable; position
         * indexes that copy.
         */
        fun navigateToViewer(navController: NavController, attachments: List<AttachmentEntity>, position: Int) =
            navController.navigate(R.id.attachmentViewerFragment, bundleOf("attachments" to ArrayList(attachments), "position" to position))
    }
}
