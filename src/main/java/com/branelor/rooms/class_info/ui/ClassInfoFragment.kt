/*
 * Shows a class's details from ClassInfoViewModel and keeps a teachers RecyclerView in step with
 * it. The overridden hooks supply the layout id, the view model and the binding variable, and
 * setupViews connects the adapter to the classInfo stream.
 */
package com.branelor.rooms.class_info.ui

import androidx.fragment.app.viewModels
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.rooms.classes.info.ClassInfoViewModel
import app.core.rooms.classes.info.TeachersAdapter
import app.core.rooms.classes.info.databinding.ClassInfoFragmentBinding
import com.branelor.hopewell.R

class ClassInfoFragment : BaseFragment<ClassInfoFragmentBinding>() {
    private val viewModel: ClassInfoViewModel by viewModels { getViewModelFactory() }

    private lateinit var adapter: TeachersAdapter

    override fun getBaseViewModel(): BaseViewModel {
        return viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.class_info_fragment
    }

    override fun bindViewModel() {
        binding.viewModel = viewModel
    }

    override fun setupViews() {
        adapter = TeachersAdapter(viewModel)
        binding.rvTeachers.adapter = adapter
        // Each emission replaces the whole list with that room's teachers, and observing on
        // viewLifecycleOwner stops updates once the view is gone.
        viewModel.classInfo.observe(viewLifecycleOwner) { room ->
            adapter.submitList(room.teachers)
        }
    }
}
