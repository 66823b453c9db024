/*
 * A bottom sheet for adding attachments and links, with the lists held in a view model so they
 * outlive re-creation of the view. Buttons launch the system content picker for a photo, video or
 * document, or open a dialog for a plain or Drive link. A picked file is given a display name and
 * a storage folder and handed to the view model to upload. The fragment observes the view model's
 * limits, loading state, messages and results. It hides buttons once a limit is reached, passes
 * each new attachment or link to the listeners, and dismisses itself when the view model reports
 * finished.
 */
package app.attachments.dialog

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.domain.RemoteAttachment
import app.utils.showNotification
import com.branelor.attachments.provider.domain.Attachment
import com.branelor.hopewell.App
import com.branelor.hopewell.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The attachment picker: a photo, video or document through the system picker, a link, a Drive
 * link (unless "hideLinks"), the lists it was given ("attachmentsList", "linksList"); files go
 * into the folder "sectionName". Added ones reach [attachmentListener] and [linkListener].
 */
class AttachmentPickerFragment : BottomSheetDialogFragment() {
    /**
     * The observer reads this property for each new attachment, so it can be replaced at any time
     * before a result arrives.
     */
    var attachmentListener: (Attachment?) -> Unit = {}
    var linkListener: (Link?) -> Unit = {}

    /**
     * The cast to App throws if the application is another class.
     */
    private val viewModel: AttachmentsViewModel by viewModels { (requireActivity().application as App).viewModelFactory }

    /** What is being picked: 0 photo, 1 video, 2 document. */
    private var kind = 0
    /**
     * Registered while the fragment is constructed, before it starts, as the result API requires.
     * A cancelled pick gives null and uploads nothing.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { it?.let(::upload) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.attachment_picker_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Arguments seed the lists only once. When the view is re-created, the view model already
        // holds them, and re-reading would drop items added since.
        if (viewModel.attachments.value == null) {
            viewModel.attachments.value = ArrayList(args.getParcelableArrayList<Attachment>("attachmentsList").orEmpty())
            viewModel.links.value = ArrayList(args.getParcelableArrayList<Link>("linksList").orEmpty())
            viewModel.folderId.value = args.getString("sectionName")
        }
        // Limits are recomputed on every view creation so the observers below start from the
        // current lists.
        viewModel.updateAttachmentLimit(viewModel.attachments.value)
        viewModel.updateLinkLimit(viewModel.links.value)

        val files = listOf(R.id.bPhoto, R.id.bVideo, R.id.bDocument).map { view.findViewById<View>(it) }
        // The button index is stored as kind and also picks the mime filter: 0 images, 1 videos, 2
        // any type. kind is set before launch because upload reads it when the result returns.
        files.forEachIndexed { i, button ->
            button.setOnClickListener { kind = i; picker.launch(listOf("image/*", "video/*", "*/*")[i]) }
        }
        val link = view.findViewById<View>(R.id.bLink)
        val driveLink = view.findViewById<View>(R.id.bDriveLink)
        link.setOnClickListener {
            InsertLinkDialog().also { it.onLinkInserted = { url -> viewModel.addLink(Link(url)) } }.show(childFragmentManager, null)
        }
        driveLink.setOnClickListener {
            GoogleDriveLinkDialog().also { it.onLinkInserted = { url -> viewModel.addLink(Link(url)) } }.show(childFragmentManager, null)
        }

        val items = view.findViewById<TextView>(R.id.tvItems)
        fun showItems() {
            // One line per item: attachment names first, then link urls.
            items.text = (viewModel.attachments.value.orEmpty().map { it.name } + viewModel.links.value.orEmpty().map { it.url }).joinToString("\n")
        }
        showItems()
        viewModel.attachmentLimitReachedLive.observe(viewLifecycleOwner) { full -> files.forEach { it.isVisible = !full } }
        viewModel.linkLimitReachedLive.observe(viewLifecycleOwner) { full ->
            link.isVisible = !full
            // The Drive link button stays hidden while the hideLinks argument is true, even below
            // the link limit.
            driveLink.isVisible = !full && !args.getBoolean("hideLinks")
        }
        viewModel.loading.observe(viewLifecycleOwner) { view.findViewById<View>(R.id.pbLoading).isVisible = it }
        viewModel.errorRes.observe(viewLifecycleOwner) { view.showNotification(it, true) }
        viewModel.successRes.observe(viewLifecycleOwner) { view.showNotification(it) }
        viewModel.attachment.observe(viewLifecycleOwner) { attachmentListener(it); showItems() }
        viewModel.link.observe(viewLifecycleOwner) { linkListener(it) }
        viewModel.finished.observe(viewLifecycleOwner) { if (it) dismiss() }
    }

    private fun upload(uri: Uri) {
        val resolver = requireContext().contentResolver
        // The name comes from the provider's display-name column. If the query returns null or no
        // row, the uri's last path segment is used, or an empty string.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
        // Indexed like the picker buttons: the app's external pictures, movies or documents
        // folder. The path is null when that storage is unavailable.
        val dir = requireContext().getExternalFilesDir(listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOCUMENTS)[kind])
        // All three models are built and kind keeps one. A photo becomes a RemoteAttachment for
        // the current folder, while a video or document carries the name and the uri.
        val what = listOf(RemoteAttachment(viewModel.folderId.value.orEmpty()), VideoAttachment(name, uri), Document(name, uri))[kind]
        viewModel.uploadAttachment(resolver.openInputStream(uri), dir?.path, what, name)
    }
}
