/*
 * Shows a documents section as a folder browser: a list of folders and files, a row of tabs that
 * follows the view model's folder stack, a search field and back navigation. Both view models are
 * scoped to the activity, so their state outlives this fragment's view. When a documents section
 * with a new title arrives, a fresh documents source is attached to the view model. Each folder
 * resource then rebuilds the list, flags its entries, trims or extends the tabs and submits the
 * list to the adapter. Selecting a tab cuts the stack back to that depth and navigates there.
 */
package com.branelor.app.documents.ui

import android.app.SearchManager
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.map
import androidx.lifecycle.asLiveData
import app.core.base.BackPressable
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.features.chat.ui.ChatViewModel
import app.core.features.databinding.DocumentsFragmentBinding
import app.core.features.documents.data.remote.models.DocumentFile
import app.core.features.documents.data.remote.models.DocumentItem
import app.core.features.documents.data.repository.DocumentsFlow
import app.core.features.documents.ui.DocumentsAdapter
import app.core.features.documents.ui.DocumentsViewModel
import app.core.features.documents.ui.SearchQueryListener
import app.core.features.documents.ui.SectionListObserver
import app.core.features.documents.ui.SectionMapper
import com.branelor.sections.data.model.SectionType
import app.core.resource.Resource
import com.branelor.hopewell.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DocumentsFragment : BaseFragment<DocumentsFragmentBinding>(), BackPressable {

    /**
     * Activity-scoped, so recreating the fragment's view reuses the same section, stack and
     * selection state.
     */
    private val viewModel: DocumentsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { getViewModelFactory() }
    )
    /**
     * Only written here: chat is switched off while the documents view model reports an empty
     * state.
     */
    private val chatViewModel: ChatViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { getViewModelFactory() }
    )

    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private lateinit var adapter: DocumentsAdapter

    private var tabJob: Job? = null
    /**
     * Holds the queued tab-row scroll, so a newer folder result cancels a scroll that has not run
     * yet.
     */
    private var tabChangeCountDownJob: Job? = null

    override fun getLayoutId() = R.layout.documents_fragment

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun initAdapter() {
        // The adapter is kept across view recreation, so it is built only once and keeps its
        // current list.
        if (!::adapter.isInitialized) adapter = DocumentsAdapter(viewModel)
    }

    override fun observeViewModel() {
        with(viewModel) {

            section.observe(viewLifecycleOwner) {
                if (it.type == SectionType.DOCUMENTS) {
                    // The section's title, compared with the section last loaded.
                    val current = it.title
                    // Reload the documents only when the section really changed
                    if (current != viewModel.currentSection.value) {
                        viewModel.currentSection.value = current
                        viewModel.showsShimmer.value = false
                        // The also block runs while the argument is built, so the previous
                        // section's source is removed before the new one is added. At most one
                        // section source feeds documents at a time.
                        viewModel.documents.addSource(
                            DocumentsFlow(viewModel.repository).flow.asLiveData().map(
                                SectionMapper
                            ).also { source ->
                                // The previous section's documents stop feeding the stack.
                                viewModel.sectionDocuments?.let(viewModel.documents::removeSource)
                                viewModel.sectionDocuments = source
                            },
                            SectionListObserver(viewModel)
                        )
                    }
                }
            }

            folderResource.observe(viewLifecycleOwner) { folder ->
                if (folder?.data != null) {
                    // Folders come first and files after them. The takeIf fallback adds the same
                    // elements as adding each list directly.
                    val documentList = (folder.data as DocumentItem).run {
                        mutableListOf<DocumentFile>().apply {
                            addAll(folders.takeIf { it.isNotEmpty() } ?: emptyList())
                            addAll(files.takeIf { it.isNotEmpty() } ?: emptyList())
                        }
                    }
                    val parentFolder = folder.data as DocumentItem

                    val stack = viewModel.folderStack()
                    // ROOT_ID flags every entry as a root parent folder. SEARCH_ID leaves the
                    // entries unflagged. Any other id flags the entries as children and puts the
                    // parent folder itself first. map is used only for its side effects.
                    when (parentFolder.id) {
                        // For example, a root result [A, B] marks both A and B as parent and root.
                        // A folder P holding [A, B] becomes [P, A, B], with P flagged as parent
                        // and A and B flagged as children.
                        DocumentItem.ROOT_ID -> documentList.map { it.isParentFolder = true; it.isRootDirectory = true }
                        DocumentItem.SEARCH_ID -> Unit
                        else -> {
                            parentFolder.isParentFolder = true
                            documentList.map { it.isChildFile = true }
                            documentList.add(0, parentFolder)
                        }
                    }

                    // Keep one tab per folder of the stack
                    if (binding.tabFolderStack.tabCount != 0) {
                        // Drops trailing tabs until the count matches the stack size. For example,
                        // 4 tabs and a stack of 2 removes the tabs at index 3 and then index 2.
                        while (binding.tabFolderStack.tabCount > stack.size) {
                            binding.tabFolderStack.run {
                                val tabIndex = binding.tabFolderStack.tabCount - 1
                                removeTabAt(tabIndex)
                            }
                        }
                        // Adds at most one tab, named after the last stack entry. Because tabs
                        // already exist, tabCount == 0 is false and the new tab is not selected.
                        if (stack.size > binding.tabFolderStack.tabCount)
                            binding.tabFolderStack.run {
                                addTab(binding.tabFolderStack.newTab().setText("/ ${stack.last().name}"), tabCount == 0)
                            }
                    } else {
                        // An empty tab row starts with the section title tab, which is selected
                        // because it is the first. One "/ name" tab follows for each stack folder
                        // whose name is not null.
                        binding.tabFolderStack.run {
                            addTab(
                                binding.tabFolderStack.newTab().setText(
                                    viewModel.section.value?.title.orEmpty()
                                ), tabCount == 0
                            )
                            stack.map {
                                it.name?.let {
                                    binding.tabFolderStack.run {
                                        addTab(
                                            binding.tabFolderStack.newTab().setText("/ $it"), tabCount == 0
                                        )
                                    }
                                }
                            }
                        }
                    }

                    if (tabChangeCountDownJob?.isActive == true)
                        tabChangeCountDownJob?.cancel()

                    // Dispatchers.Main queues the scroll instead of running it inline, so the row
                    // scrolls to its right end after the current main-thread work.
                    tabChangeCountDownJob = CoroutineScope(Dispatchers.Main).launch {
                        binding.tabFolderStack.fullScroll(View.FOCUS_RIGHT)
                    }

                    // Resubmits only when the adapter's list differs in size or lacks an entry.
                    // The same entries in a different order are not resubmitted.
                    if (!(adapter.differ.currentList.containsAll(documentList)
                                && adapter.differ.currentList.size == documentList.size)
                    )
                        adapter.submitList(documentList)

                    // The list is never null here, so this test only checks for an empty list.
                    binding.rvDocumentsList.visibility =
                        if (documentList.isNullOrEmpty()) View.GONE else View.VISIBLE

                    binding.txtEmptyResults.visibility =
                        if (documentList.isNullOrEmpty()) View.VISIBLE else View.GONE
                }

                // Checked apart from the data branch, so an error that carries data both updates
                // the list and shows a toast. A missing message gives an empty toast.
                if (folder is Resource.Error) {
                    Toast.makeText(requireContext(), folder.message ?: "", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            emptyState.observe(viewLifecycleOwner) {
                if (it) {
                    chatViewModel.isChatEnabled.value = false
                } else {
                    chatViewModel.isChatEnabled.value = true
                }
            }
        }
    }

    @Suppress("LongMethod")
    override fun setupViews() {
        with(binding) {
            viewModel = this@DocumentsFragment.viewModel
            // Keeps the adapter already attached when setup runs again on the same view.
            if (rvDocumentsList.adapter !is DocumentsAdapter)
                rvDocumentsList.adapter = adapter
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

            tabFolderStack.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        val tabPosition = it.position

                        // For example, with stack [A, B, C, D] and tab 3 selected, tapping tab 1
                        // gives dropLast(4 - 1 - 1 = 2), which is [A, B], and navigates to B.
                        // Tapping the selected tab, or a position at or past the stack size,
                        // yields null and does nothing.
                        val folderStack = this@DocumentsFragment.viewModel.folderStack().run {
                            var isScrolling = false
                            val selected = this@DocumentsFragment.viewModel.selectedIndex.value
                            if (tabPosition != selected && size > tabPosition) {
                                isScrolling = true
                            }

                            if (isScrolling) this else null
                        }?.let { stack -> stack.dropLast(stack.size - 1 - tabPosition) }

                        folderStack?.let { filteredList ->
                            with(this@DocumentsFragment.viewModel) {
                                selectedIndex.value = tabPosition
                                // postValue applies the cut stack asynchronously, while
                                // selectedIndex is set at once.
                                documents.postValue(
                                    mutableListOf<DocumentItem>().apply { addAll(filteredList) })
                                navigateTo(filteredList[tabPosition])
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

            // Get the SearchView and set the searchable configuration
            val searchManager =
                requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

            searchItem = toolbar.menu.findItem(R.id.menu_search)
            // The cast throws if the search item is missing or its action view is not a
            // SearchView.
            searchView = (searchItem?.actionView as SearchView).apply {
                // Assumes current activity is the searchable activity
                setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
                setOnQueryTextListener(SearchQueryListener(this@DocumentsFragment))
            }
        }
    }

    /**
     * With search expanded, this collapses it, moves up one level and returns false. Otherwise it
     * returns the negation of navigateUp's result.
     */
    override fun onBackPressed() = if (searchView != null
        && searchItem != null && searchItem!!.isActionViewExpanded
    ) {
        searchItem!!.collapseActionView()
        viewModel.navigateUp()
        false
    } else !viewModel.navigateUp()
}
