package app.core.features.documents.ui

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import app.core.base.BaseFragment

/** A submitted query lists the matching files in the (activity-scoped) documents view model. */
class SearchQueryListener(private val fragment: BaseFragment<*>) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        ViewModelProvider(fragment.requireActivity(), fragment.getViewModelFactory())[DocumentsViewModel::class.java]
            .search(query.orEmpty())
        return true
    }

    override fun onQueryTextChange(newText: String?) = false
}
