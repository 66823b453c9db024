/*
 * Shows a thread's members in a list. The view model's members feed the adapter, and the thread id
 * from the navigation arguments goes to setThreadIdCoroutine.
 */
package com.branelor.rooms.message_thread.ui

import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.rooms.messages.thread.adapters.RecipientsAdapter
import app.rooms.message_thread.ui.MembersFragmentArgs
import app.rooms.message_thread.ui.ThreadMembersViewModel
import app.rooms.message_thread.ui.databinding.MembersFragmentBinding
import app.rooms.message_thread.ui.setThreadIdCoroutine
import com.branelor.hopewell.R
import kotlinx.coroutines.launch

/** The members of a thread, without the signed-in user. */
class MembersFragment : BaseFragment<MembersFragmentBinding>() {
    private val args: MembersFragmentArgs by navArgs()
    private val viewModel: ThreadMembersViewModel by viewModels { getViewModelFactory() }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun getLayoutId() = R.layout.members_fragment

    override fun setupViews() {
        val adapter = RecipientsAdapter(null)
        binding.rvMembers.adapter = adapter
        // Observing starts before the thread id is set, so the first members list the model posts
        // is shown.
        viewModel.members.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // The call runs in viewModelScope, so it ends only when the view model is cleared, not
        // when the view is destroyed.
        viewModel.viewModelScope.launch { setThreadIdCoroutine(viewModel, args.threadId) }
    }
}
