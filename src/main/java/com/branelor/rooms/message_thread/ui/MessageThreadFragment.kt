/*
 * Runs a message thread screen that either opens an existing thread from navigation arguments or
 * composes a new one by picking recipients as chips. The fragment observes
 * MessageThreadViewModel's streams to fill the message and recipient lists, add chips, show error
 * banners and navigate. It passes sends, retries and deletions back to that view model. Retries
 * run as WorkManager jobs whose failures are reported back through SendListener.
 */
package com.branelor.rooms.message_thread.ui

import androidx.activity.OnBackPressedCallback
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.base.EventObserver
import app.rooms.message_thread.ui.ActionMessagesThreadToMembers
import app.rooms.message_thread.ui.ChipRemoveListener
import app.rooms.message_thread.ui.EndIconClearHelper
import app.rooms.message_thread.ui.MessageFailedBottomSheet
import app.rooms.message_thread.ui.MessageThreadFragmentArgs
import app.rooms.message_thread.ui.MessageThreadViewModel
import app.rooms.message_thread.ui.WorkFailureObserver
import app.core.rooms.messages.thread.adapters.MessagesThreadAdapter
import app.core.rooms.messages.thread.adapters.RecipientsAdapter
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import app.utils.booleanOrFalse
import app.utils.showNotification
import com.branelor.hopewell.R
import com.branelor.rooms.message_thread.ui.worker.MessageThreadWorker
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch

class MessageThreadFragment : BaseFragment<MessageThreadFragmentBinding>() {
    private val args: MessageThreadFragmentArgs by navArgs()
    val viewModel: MessageThreadViewModel by viewModels { getViewModelFactory() }

    private lateinit var messagesThreadAdapter: MessagesThreadAdapter
    private lateinit var recipientsAdapter: RecipientsAdapter

    /**
     * Lazy because requireContext only succeeds once the fragment is attached; the first retry
     * resolves the WorkManager instance.
     */
    private val workManager: WorkManager by lazy {
        WorkManager.getInstance(requireContext())
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun getLayoutId(): Int {
        return R.layout.message_thread_fragment
    }

    override fun bindViewModel() {
        binding.viewModel = viewModel

        binding.headerStyle = R.style.TextAppearance_Branelor_H2
        binding.bodyStyle = R.style.TextAppearance_Branelor_Body2
    }

    override fun onPostBind() {
        // Runs only when navigation passed a thread: the state and name are set before loadThread,
        // so the screen shows as an existing thread while it loads. With a null thread nothing
        // here touches the view model.
        args.thread?.let { thread ->
            viewModel.threadState.value = MessageThreadViewModel.ThreadState.ExistingThread
            viewModel.threadName.value = thread.threadName()
            viewModel.loadThread(thread)
        }
    }

    override fun setupViews() {
        messagesThreadAdapter = MessagesThreadAdapter(viewModel)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply {
            // stackFromEnd anchors the content to the bottom of the list, so a short thread sits
            // just above the input.
            stackFromEnd = true
        }

        with(binding.rvMessages) {
            adapter = messagesThreadAdapter
            this.layoutManager = layoutManager
        }

        recipientsAdapter = RecipientsAdapter(viewModel)

        binding.rvRecipient.adapter = recipientsAdapter

        // Focusing the recipient field switches to SearchingRecipients; losing focus, including
        // through the clearFocus calls below, clears the search.
        binding.etRecipient.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                viewModel.threadState.value = MessageThreadViewModel.ThreadState.SearchingRecipients
            } else {
                viewModel.clearRecipientSearch()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // An active recipient search is closed first instead of leaving the screen
                    if (binding.etRecipient.hasFocus() && viewModel.recipients.value?.isNotEmpty().booleanOrFalse()) {
                        binding.etRecipient.clearFocus()
                        viewModel.clearRecipientSearch()
                    } else if (!findNavController().navigateUp()) {
                        // With nothing left to pop, the callback disables itself before
                        // dispatching back again, so the press reaches the next handler or the
                        // activity instead of looping into this callback.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            },
        )

        binding.btnAddMembers.setOnClickListener {
            // Taps are ignored while the view model is processing; without a loaded thread the
            // members action gets an empty id.
            if (!viewModel.isProcessing.value.booleanOrFalse()) {
                viewModel.navigate(
                    ActionMessagesThreadToMembers(
                        viewModel.thread.value?.id.orEmpty(),
                    ),
                )
            }
        }

        viewModel.navigateBack.observe(viewLifecycleOwner) {
            findNavController().navigateUp()
        }

        EndIconClearHelper(binding.containerForm) {
            // Existing threads send with sendMessageCoroutine and new ones with
            // sendSocketMessageCoroutine, both launched in viewModelScope so a send is not
            // cancelled with the view.
            if (viewModel.isExistingThread.value) {
                viewModel.viewModelScope.launch {
                    viewModel.sendMessageCoroutine(it)
                }
            } else {
                viewModel.viewModelScope.launch {
                    viewModel.sendSocketMessageCoroutine(it)
                }
            }
        }

        viewModel.recipients.observe(viewLifecycleOwner) {
            recipientsAdapter.submitList(it)
        }

        viewModel.messages.observe(viewLifecycleOwner) {
            messagesThreadAdapter.submitList(it)

            // After each update, if the last visible index is 3 or less, for example a four-item
            // thread fully on screen, the list jumps to DEFAULT_POSITION (0); deeper scroll
            // positions are left alone.
            if (layoutManager.findLastVisibleItemPosition() <= 3) binding.rvMessages.scrollToPosition(
                DEFAULT_POSITION,
            )
        }

        // Each new id enqueues one MessageThreadWorker with the id under the message_id input key.
        // The observer also implements SendListener, so the WorkFailureObserver that watches that
        // job's WorkInfo can reach this fragment.
        viewModel.retryMessageId.observe(
            viewLifecycleOwner,
            object : Observer<String>, SendListener {
                override fun getFragment() = this@MessageThreadFragment

                override fun onChanged(messageId: String) {
                    val workRequest = OneTimeWorkRequestBuilder<MessageThreadWorker>().setInputData(
                        Data.Builder().putString("message_id", messageId).build(),
                    ).build()

                    workManager.enqueue(workRequest)
                    workManager.getWorkInfoByIdLiveData(workRequest.id)
                        .observe(viewLifecycleOwner, WorkFailureObserver(this))
                }
            },
        )

        viewModel.selectedMessage.observe(
            viewLifecycleOwner,
            EventObserver { message ->
                val fragmentManager = childFragmentManager
                // Cancel deletes the failed message and retry resends it, and each one dismisses
                // the sheet; the sheet is hosted by childFragmentManager, tagged with its class's
                // simple name.
                MessageFailedBottomSheet().apply {
                    onCancel = { viewModel.deleteMessage(message); dismiss() }
                    onRetry = { viewModel.resendMessage(message); dismiss() }
                }.show(fragmentManager, MessageFailedBottomSheet::class.simpleName)
            },
        )

        viewModel.selectedRecipients.asLiveData().observe(
            viewLifecycleOwner,
            {
                // Chips are matched to users through a tag set to user.id, so a re-emitted
                // selection adds chips only for users without one, even if a user repeats.
                // ChipRemoveListener gets the fragment, user and chip to handle removal.
                it?.forEach { user ->
                    // Only recipients without a chip yet get one
                    if (binding.chipGroup.children.none { child ->
                            child.tag == user.id
                        }
                    ) {
                        val chip = layoutInflater.inflate(
                            R.layout.input_chip,
                            binding.chipGroup,
                            false,
                        ) as Chip
                        chip.tag = user.id
                        chip.text = user.name
                        chip.isClickable = false
                        chip.isCheckable = false
                        chip.setOnCloseIconClickListener(ChipRemoveListener(this, user, chip))
                        binding.chipGroup.addView(chip)
                    }
                }
                // After every emission, even a null one, the field is emptied and unfocused, which
                // through the focus listener above also clears the recipient search.
                binding.etRecipient.apply {
                    hint = ""
                    setText("")
                    clearFocus()
                }
            },
        )

        viewModel.sendError.observe(viewLifecycleOwner) {
            // A null event, null data or false does nothing; only true shows the send-error
            // banner.
            it?.data?.let { isSendError ->
                if (isSendError)
                    binding.root.showNotification(
                        getString(R.string.error_banner_content),
                        isError = true,
                    )
            }
        }

        viewModel.createThreadError.observe(viewLifecycleOwner) {
            it?.data?.let { isSendError ->
                if (isSendError) {
                    binding.root.showNotification(
                        getString(R.string.error_create_thread_banner_content),
                        isError = true,
                    )
                    findNavController().navigateUp()
                }
            }
        }
    }

    override fun onStop() {
        // cleanUp runs on every stop, before the base class's onStop.
        viewModel.cleanUp()
        super.onStop()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /** Gives WorkFailureObserver the fragment whose view model hears of a failed delivery. */
    interface SendListener {
        fun getFragment(): MessageThreadFragment
    }
}
