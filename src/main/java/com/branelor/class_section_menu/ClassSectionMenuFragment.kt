/*
 * Shows the view model's class sections in a RecyclerView under a back button. It supplies
 * BaseFragment with its layout, view model and binding hooks, and setupViews uses the adapter
 * built in initAdapter. Every click event from the view model is routed through the back button,
 * so both leave the screen through the activity's back handling.
 */
package com.branelor.class_section_menu

import androidx.fragment.app.createViewModelLazy
import app.utils.ClassSectionMenuAdapter
import app.utils.ClassSectionMenuViewModel
import app.base.common.databinding.ClassSectionMenuBinding
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import com.branelor.hopewell.R

class ClassSectionMenuFragment :
    BaseFragment<ClassSectionMenuBinding>() {

    companion object {
        const val INITIAL_POSITION = 0
    }

    private lateinit var adapter: ClassSectionMenuAdapter
    /**
     * Scopes the view model to this fragment's own store through ViewModelStoreProvider, using the
     * factory from getViewModelFactory.
     */
    private val viewModel: ClassSectionMenuViewModel by createViewModelLazy(
        ClassSectionMenuViewModel::class,
        ViewModelStoreProvider { this },
        factoryProducer = { getViewModelFactory() }
    )

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun getLayoutId(): Int = R.layout.class_section_menu_fragment

    override fun initAdapter() {
        adapter = ClassSectionMenuAdapter(viewModel)
    }

    override fun setupViews() {
        // The sections are submitted before the adapter is attached to the RecyclerView.
        adapter.submitList(viewModel.sections)

        binding.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.rvClassesSectionMenu.adapter = adapter

        viewModel.run {
            clickEvent.observe(
                viewLifecycleOwner,
                {
                    // Reuses the back button's listener instead of repeating the back call.
                    binding.backButton.performClick()
                }
            )
        }
    }

    override fun bindViewModel() {
        binding.viewModel = viewModel
    }
}
