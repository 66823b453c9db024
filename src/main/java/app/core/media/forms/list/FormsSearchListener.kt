package app.core.media.forms.list

import androidx.appcompat.widget.SearchView
import app.core.base.BaseFragment

/** Narrows the forms list to the names that contain the typed text. */
class FormsSearchListener(private val fragment: BaseFragment<*>) : SearchView.OnQueryTextListener {
    private val viewModel get() = fragment.getBaseViewModel() as FormsV2ViewModel

    override fun onQueryTextSubmit(query: String): Boolean {
        viewModel.search(query)
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        viewModel.search(newText)
        return true
    }
}
