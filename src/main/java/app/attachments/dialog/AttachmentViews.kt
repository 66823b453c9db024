/*
 * Data binding adapters that fill an ExpandableAttachmentList and pick an attachment's icon.
 * setAttachments shows at most the first attachment plus a count of the rest. setAttachmentIcon
 * chooses a drawable, or an image loaded with Glide, by the attachment's origin and then sets
 * padding to match. The object also holds two lists of lowercase file extensions without leading
 * dots.
 */
package app.attachments.dialog

import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import app.core.attachments.storage.model.AttachmentEntity as AttachmentItem
import app.core.attachments.storage.model.AttachmentOrigin
import app.utils.booleanOrFalse
import app.utils.dpToPx
import com.branelor.attachments.expandable_attachment_list.ExpandableAttachmentList
import com.branelor.hopewell.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object AttachmentViews {
    val videoExtensions = listOf(
            "mp4", "m4p", "m4v",          // MPEG-4
            "m4a", "m4b",                 // MPEG-4 audio
            "mov",                        // QuickTime
            "f4v",                        // Flash
            "3gp",                        // 3GPP
            "ogg", "wmv", "webm", "flv",  // others
            "avi", "mkv", "yuv", "amv",
            "mpg", "mpeg", "m4v", "svi",
            "3g2", "mxf", "roq", "nsv",
    )

    val audioExtensions = listOf(
            "aa", "aac", "aax", "aiff", "alac", "au",
            "ape", "awb", "dvf", "flac", "mmf" , "mp3",
            "mpc", "nsf", "raw", "sln", "tta", "voc",
            "vox", "wav", "wma", "wv" , "8svx"
    )

    @JvmStatic
    @BindingAdapter("setAttachments")
    fun ExpandableAttachmentList.setAttachments(attachments: List<AttachmentItem>) {
        if (attachments.isNotEmpty()) {
            this.attachments = attachments
            this.showCount = attachments.size > 1
            with(binding) {
                // The count leaves out the item that is shown. With 3 attachments, showCount is
                // true, the text gets 2 and the adapter holds only the first item. With 1,
                // showCount is false, the text gets 0 but stays hidden, and the adapter holds the
                // whole list.
                tvAttachmentsCount.text =
                        context.getString(R.string.attachments_count, this@setAttachments.attachments.size - 1)
                tvAttachmentsCount.visibility = if (this@setAttachments.showCount) View.VISIBLE else View.GONE
                adapter.items =
                        if (this@setAttachments.showCount) this@setAttachments.attachments.subList(0, 1)
                        else this@setAttachments.attachments
            }
            // A full refresh, because the adapter items were replaced as a whole.
            adapter.notifyDataSetChanged()
        }
    }

    @BindingAdapter("setAttachmentIcon")
    @JvmStatic
    fun ImageView.setAttachmentIcon(attachment: AttachmentItem?) {
        attachment?.let {
            // A null attachment or origin leaves the view untouched; this return leaves the whole
            // method, not only the let block.
            val origin = it.origin ?: return
            // Only a loaded image fills the view edge to edge; every icon gets dpToPx(8) of
            // padding on each side.
            val padding = when (origin) {
                AttachmentOrigin.IMAGE -> 0
                else -> dpToPx(8)
            }

            when (origin) {
                AttachmentOrigin.PHOTO -> {
                    setImageResource(R.drawable.ic_generic_file)
                }
                AttachmentOrigin.PDF -> {
                    setImageResource(R.drawable.ic_pdf)
                }
                AttachmentOrigin.WORDS -> {
                    setImageResource(R.drawable.ic_doc)
                }
                AttachmentOrigin.SHEETS -> {
                    setImageResource(R.drawable.ic_xls)
                }
                AttachmentOrigin.IMAGE -> {
                    // The image at the url is center-cropped and given corners of dpToPx(4), with
                    // the generic file icon shown while it loads.
                    Glide.with(context)
                            .load(it.url)
                            .transform(CenterCrop(), RoundedCorners(dpToPx(4)))
                            .placeholder(R.drawable.ic_generic_file)
                            .into(this)
                }
                AttachmentOrigin.LINK -> setImageResource(R.drawable.ic_link_attachments)
                AttachmentOrigin.GOOGLE -> {
                    // A url containing either the Drive or the Docs prefix gets the Drive icon;
                    // any other url gets the link icon.
                    val isDriveOrDocs = it.url?.contains("https://drive.google.com").booleanOrFalse()
                            .or(
                                    it.url?.contains("https://docs.google.com").booleanOrFalse())
                    if (isDriveOrDocs) {
                        setImageResource(R.drawable.ic_google_drive_color)
                    } else {
                        setImageResource(R.drawable.ic_link_attachments)
                    }
                }
            }

            // Applied after the image is chosen, for every non-null origin.
            setPadding(padding, padding, padding, padding)
        }
    }
}
