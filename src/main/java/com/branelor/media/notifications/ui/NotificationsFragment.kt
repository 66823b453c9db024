/*
 * Shows a list of notifications. The view model's notifications LiveData feeds the adapter.
 * Pull-to-refresh and a notifications home-item event both ask the view model to refresh. Status
 * changes decide whether the list or the empty message is visible.
 */
package com.branelor.media.notifications.ui

import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.core.resource.Resource
import app.core.home.presentation.state.HomeItemType
import app.core.media.notifications.presentation.NotificationsAdapter
import app.core.media.notifications.presentation.NotificationsViewModel
import app.core.media.notifications.presentation.databinding.NotificationsFragmentBinding
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import com.branelor.hopewell.R

internal class NotificationsFragment : BaseFragment<NotificationsFragmentBinding>() {
    private val viewModel: NotificationsViewModel by viewModels { getViewModelFactory() }

    /**
     * setupViews reads this lateinit adapter, so initAdapter must have run first or the access
     * throws.
     */
    private lateinit var adapter: NotificationsAdapter

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.notifications_fragment
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun initAdapter() {
        adapter = NotificationsAdapter()
    }

    override fun setupViews() {
        with(binding) {
            rvNotifications.adapter = adapter
            swipeRefresh.setOnRefreshListener { this@NotificationsFragment.viewModel.refresh() }
        }
        viewModel.notifications.observe(viewLifecycleOwner){
            adapter.submitList(it)
        }
        viewModel.homeItemEvent.observe(viewLifecycleOwner) {
            // Only home events of the NOTIFICATIONS type trigger a reload; events for other home
            // items are ignored here.
            if (it.type == HomeItemType.NOTIFICATIONS) {
                viewModel.refresh()
            }
        }

        viewModel.status.observe(viewLifecycleOwner){
            // Skipped while loading, so the list and empty-message swap only happens once a result
            // or error has arrived. Null and empty lists both count as empty: an empty list hides
            // rvNotifications and shows tvEmptyResults.
            if(it !is Resource.Loading) {
                binding.rvNotifications.isVisible = viewModel.notifications.value.isNullOrEmpty().not()
                binding.tvEmptyResults.isVisible = viewModel.notifications.value.isNullOrEmpty()
            }
        }
    }

    override fun bindViewModel() {
        binding.setViewModel(viewModel)
    }
}
