/*
 * Binds the notifications screen: the swipe refresh indicator follows the view model's status.
 */
package app.core.media.notifications.presentation.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.base.databinding.BaseBinding
import app.core.media.notifications.presentation.NotificationsViewModel
import app.core.resource.Resource
import com.branelor.hopewell.R

/** Binding of notifications_fragment.xml: the refresh indicator follows the loading status. */
class NotificationsFragmentBinding(root: View) : BaseBinding(root, 1) {
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val rvNotifications: RecyclerView = root.findViewById(R.id.rvNotifications)
    val tvEmptyResults: TextView = root.findViewById(R.id.tvEmptyResults)

    private var viewModel: NotificationsViewModel? = null

    fun setViewModel(viewModel: NotificationsViewModel) {
        this.viewModel = viewModel
        // Setting the view model invalidates the binding, so bindViews runs again against the new
        // sources.
        invalidateAll()
    }

    override fun bindViews() {
        // Observe slot 0 matches the single slot passed to BaseBinding. The indicator spins only
        // for Loading; Success, Error or a null status all stop it.
        swipeRefresh.isRefreshing = observe(0, viewModel?.status) is Resource.Loading
    }
}
