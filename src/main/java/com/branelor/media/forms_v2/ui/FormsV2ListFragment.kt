/*
 * Shows a searchable, paged list of forms driven by FormsV2ViewModel. setupViews connects the
 * toolbar's search action to the activity's searchable configuration and hands query changes to
 * FormsSearchListener. It puts a FormsV2Adapter on the RecyclerView and resubmits each pagingData
 * emission. It also watches the back stack entry's saved state so that a form name passed back
 * from another destination produces a notification.
 */
package com.branelor.media.forms_v2.ui

import android.app.SearchManager
import android.content.Context
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.branelor.hopewell.R
import app.core.media.forms.list.FormsSearchListener
import app.core.media.forms.list.FormsV2Adapter
import app.core.media.forms.list.FormsV2ViewModel
import app.core.media.forms.list.databinding.FormsV2ListFragmentBinding
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.base.NavResultObserver
import app.utils.showNotification
import app.utils.hideKeyboard
import kotlinx.coroutines.Job

class FormsV2ListFragment : BaseFragment<FormsV2ListFragmentBinding>() {
    private val viewModel by viewModels<FormsV2ViewModel> { getViewModelFactory() }
    /**
     * This and searchView are set only in setupViews, so reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var searchMenuItem: MenuItem
    private lateinit var searchView: SearchView
    private lateinit var adapter: FormsV2Adapter
    private var job: Job? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private fun getFormsViewModel() = viewModel

    /**
     * The base class receives the same lazily created view model instance used for binding and the
     * adapter.
     */
    override fun getBaseViewModel(): BaseViewModel = getFormsViewModel()

    override fun setupViews() {
        val toolbar = binding.formsToolbar
        searchMenuItem = toolbar.menu.findItem(R.id.menu_search)
        // The cast throws if the menu item has no SearchView action view.
        searchView = (searchMenuItem.actionView as SearchView)
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        searchView.setOnQueryTextListener(FormsSearchListener(this))
        adapter = FormsV2Adapter(viewModel = getFormsViewModel())
        binding.rvFormsList.adapter = adapter
        // Observing with viewLifecycleOwner stops list updates once the fragment's view is
        // destroyed, even if the fragment itself remains.
        getFormsViewModel().pagingData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        // For a returned name such as "Intake", it is inserted into the success string's format
        // placeholder before the notification is shown.
        val onFormResult: (String) -> Unit = { formName ->
            binding.root.showNotification(
                getString(R.string.successfully_sent_notification).format(formName)
            )
            binding.root.hideKeyboard()
        }
        // Shows a confirmation when a form result is passed back through the back stack
        findNavController().currentBackStackEntry?.savedStateHandle
            ?.getLiveData<String>("formResult")
            ?.observe(viewLifecycleOwner, NavResultObserver(this, onFormResult, "formResult"))
    }

    override fun getLayoutId(): Int = R.layout.forms_v2_list_fragment

    override fun bindViewModel() {
        binding.bind(getFormsViewModel())
    }

}
