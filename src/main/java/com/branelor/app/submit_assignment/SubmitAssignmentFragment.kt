/*
 * Drives the screen for submitting an assignment. setupViews links the view model's LiveData to
 * the views, opens a picker that adds files and links, and registers a back-press handler.
 * onPostBind loads the assignment by the id from the navigation arguments, then binds the view
 * model to the layout. User actions go back to the view model through calls such as addAttachment
 * and onBackPressed. Each message event starts a background worker, and once that work succeeds or
 * fails the message is loaded again through loadMessage.
 */
package com.branelor.app.submit_assignment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import app.submit_assignment.viewmodel.AttachmentAdapter
import app.submit_assignment.viewmodel.ExitDialogListener
import app.submit_assignment.viewmodel.SubmitAssignmentArgs
import app.submit_assignment.viewmodel.SubmitAssignmentViewModel
import app.submit_assignment.viewmodel.SubmitButtonState
import app.core.assignments.submit.databinding.SubmitAssignmentFragmentBinding
import app.attachments.dialog.AttachmentPickerFragment
import app.attachments.dialog.Link
import app.core.attachments.storage.model.AttachmentEntity
import app.core.attachments.storage.model.AttachmentOrigin
import app.core.attachments.storage.model.AttachmentType
import app.core.base.BaseFragment
import app.utils.hideKeyboard
import app.utils.openConfirmationDialog
import app.utils.showNotification
import com.branelor.app.submit_assignment.worker.AssignmentMessageThreadWorker
import com.branelor.attachments.AttachmentViewerFragment
import com.branelor.attachments.provider.domain.Attachment
import com.branelor.hopewell.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubmitAssignmentFragment : BaseFragment<SubmitAssignmentFragmentBinding>() {

    val viewModel: SubmitAssignmentViewModel by viewModels { getViewModelFactory() }
    override fun getBaseViewModel() = viewModel
    override fun getLayoutId(): Int = R.layout.submit_assignment_fragment

    lateinit var adapter: AttachmentAdapter
    private val navArgs: SubmitAssignmentArgs by navArgs()

    /**
     * Lazy, so requireContext is only called on first use, when the fragment is already attached,
     * and not when the fragment is constructed.
     */
    private val workManager: WorkManager by lazy { WorkManager.getInstance(requireContext()) }

    override fun setupViews() {
        binding.layoutAttachmentsHeader.setOnClickListener {
            binding.attachmentList.toggleExpanded()
            binding.layoutAttachmentsHeader.toggle()
        }

        binding.attachmentList.setOnClickListener {
            binding.attachmentList.toggleExpanded()
            binding.layoutAttachmentsHeader.toggle()
        }

        // This is the exit decision: true asks the user to confirm through a dialog whose listener
        // holds this fragment, and false leaves the screen at once.
        viewModel.canSubmitLiveData.observe(viewLifecycleOwner) { canSubmit ->
            if (canSubmit) {
                requireContext().openConfirmationDialog(
                    R.string.create_exit_title,
                    R.string.create_exit_message,
                    ExitDialogListener(this)
                )
            } else {
                findNavController().navigateUp()
            }
        }

        // The whole screen stays hidden while the current assignment has an empty id.
        viewModel.assignmentLiveData.observe(viewLifecycleOwner) { value ->
            binding.root.visibility = if (value.id.isEmpty()) View.GONE else View.VISIBLE
        }

        // Null counts as collapsed, so the arrow turns to 0 degrees, and it turns to 180 degrees
        // only for true.
        viewModel.isExpandedLiveData.observe(viewLifecycleOwner) { isExpanded ->
            binding.ivArrow.animate()
                .rotation(if (isExpanded == true) 180f else 0f)
                .setDuration(300)
                .start()
        }

        viewModel.uploadProgressLiveData.observe(viewLifecycleOwner) {
            binding.root.showNotification(it, true)
        }

        // Each value shows a notification and also leaves the screen.
        viewModel.attachmentCountLiveData.observe(viewLifecycleOwner) {
            binding.root.showNotification(it)
            findNavController().navigateUp()
        }

        // The button is disabled for as long as a submission is running, so it can't be pressed
        // twice.
        viewModel.isSubmittingLiveData.observe(viewLifecycleOwner) {
            binding.bCreate.isEnabled = !it
        }

        // Any non-null value hides the keyboard, and null values are ignored.
        viewModel.hideKeyboardLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.root.hideKeyboard()
            }
        }

        adapter = AttachmentAdapter(viewModel)
        binding.rvAttachments.adapter = adapter

        viewModel.attachmentsLiveData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        // Builds the picker's current selection from the attachments. FILE entries become
        // Attachment objects, with the url used for two fields, null url or name turned into empty
        // strings and the size passed as text. LINK entries become Link objects.
        binding.bAddAttachment.setOnClickListener {
            val attachments = viewModel.attachmentsLiveData.value.orEmpty()
            val attachmentList = attachments.filter { it.type == AttachmentType.FILE }
                .map {
                    Attachment(
                        it.id,
                        it.url ?: "",
                        it.url ?: "",
                        it.name ?: "",
                        it.size.toString()
                    )
                }

            val linkList = attachments.filter { it.type == AttachmentType.LINK }
                .map { Link(it.url ?: "") }

            // A null result is ignored, and any other result is mapped to an entity before it is
            // added.
            val attachmentListener: (Attachment?) -> Unit = {
                if (it != null) {
                    viewModel.addAttachment(viewModel.mapper.toAttachmentEntity(it))
                }
            }

            val linkListener: (Link?) -> Unit = {
                if (it != null) {
                    // A link has no separate name or id, so its url fills all three text fields.
                    viewModel.addAttachment(
                        AttachmentEntity(
                            it.url, it.url, it.url,
                            AttachmentType.LINK, AttachmentOrigin.LINK
                        )
                    )
                }
            }

            AttachmentPickerFragment().apply {
                this.attachmentListener = attachmentListener
                this.linkListener = linkListener
                // Passes the current selections under fixed keys; hideLinks is false, so link
                // entry stays available.
                arguments = Bundle().apply {
                    putParcelableArrayList("attachmentsList", ArrayList(attachmentList))
                    putParcelableArrayList("linksList", ArrayList(linkList))
                    putString("sectionName", "assignments")
                    putBoolean("hideLinks", false)
                }
            }.show(parentFragmentManager, "javaClass")
        }

        viewModel.eventLiveData.observe(viewLifecycleOwner) {
            // The else branch covers null and any other state, so the button falls back to the
            // submit label.
            val id = when (it) {
                SubmitButtonState.SUBMIT -> R.string.submit
                SubmitButtonState.MARK_STATUS -> R.string.mark_as_done
                SubmitButtonState.RE_SUBMIT -> R.string.resubmit
                else -> R.string.submit
            }
            binding.bCreate.text = getString(id)
        }

        // Each event enqueues one worker with the event's data under "message_id", then observes
        // only that request's id.
        viewModel.messageEventLiveData.observe(viewLifecycleOwner) {
            // Start our worker
            val workRequest: WorkRequest = OneTimeWorkRequestBuilder<AssignmentMessageThreadWorker>()
                .setInputData(workDataOf("message_id" to it.data))
                .build()

            // Enqueue will start kicks off execution in the background
            workManager.enqueue(workRequest)

            workManager
                .getWorkInfoByIdLiveData(workRequest.id)
                .observe(viewLifecycleOwner) { workInfo ->
                    when (workInfo?.state) {
                        WorkInfo.State.SUCCEEDED ->
                            viewModel.loadMessage(it.data)

                        WorkInfo.State.FAILED -> viewModel.loadMessage(it.data)

                        else -> Unit
                    }
                }
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            // The banner shows only when the content is true and not yet handled, so the same
            // error is not shown a second time.
            if (it?.getContentIfNotHandled() == true) {
                binding.root.showNotification(getString(R.string.error_banner_content), true)
            }
        }

        viewModel.selectedPositionLiveData.observe(viewLifecycleOwner) {
            // -1 means nothing is selected. The value is reset after navigating so that a
            // redelivered position does not open the viewer again.
            if (it != -1) {
                AttachmentViewerFragment.navigateToViewer(
                    Navigation.findNavController(binding.root), viewModel.attachmentsLiveData.value.orEmpty(), it
                )
                viewModel.selectedPosition.value = -1
            }
        }

        // Enabled from the start, so every back press goes to the view model in place of the
        // default pop; the exit then follows from canSubmitLiveData.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@SubmitAssignmentFragment.viewModel.onBackPressed()
            }
        }
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onPostBind() {
        val assignmentId = navArgs.assignmentId
        // Runs in the view model's scope on the IO dispatcher, so loading keeps going across view
        // recreation and stops when the view model is cleared.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.loadAssignment(assignmentId)
        }
        // Setting the lifecycle owner lets the layout's binding expressions observe the view
        // model's LiveData.
        binding.lifecycleOwner = this@SubmitAssignmentFragment
        binding.viewModel = viewModel
    }
}
