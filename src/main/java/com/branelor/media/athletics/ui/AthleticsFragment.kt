/*
 * Shows a paged list of athletic events and wires the toolbar, filter button, calendar panel and
 * app bar to AthleticsViewModel. UI actions write into view model LiveData such as
 * menuCalendarToggle and filterOptions, or call applyFilters. Observers of calendarToggle,
 * appliedFilters, pagingData and resourceState update the views. Event actions (share, navigate,
 * add to calendar) are delegated to EventActionObserver, one instance per event stream.
 */
package com.branelor.media.athletics.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.transition.TransitionManager
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.branelor.hopewell.R
import com.google.android.material.appbar.AppBarLayout
import app.core.base.BaseFragment
import shared.app.base.decoration.SpacingItemDecoration
import shared.app.data.filters.model.FilterCategory
import shared.app.dialog.FilterDialog
import shared.app.media.athletics.presentation.AthleticsAdapter
import shared.app.media.athletics.presentation.AthleticsViewModel
import shared.app.media.athletics.presentation.CountBadgeSpan
import shared.app.media.athletics.presentation.databinding.AthleticsFragmentBinding
import app.core.resource.Resource
import app.utils.getThemeColor

class AthleticsFragment : BaseFragment<AthleticsFragmentBinding>() {

    private val viewModel by viewModels<AthleticsViewModel> { getViewModelFactory() }
    private lateinit var adapter: AthleticsAdapter

    override fun getBaseViewModel() = viewModel

    override fun getLayoutId() = R.layout.athletics_fragment

    override fun onPostBind() {}

    /**
     * The adapter must be assigned before the observers below are registered, because the
     * pagingData and resourceState observers read it.
     */
    override fun setupViews() {
        adapter = AthleticsAdapter(viewModel, binding.rvAthletics)
        binding.rvAthletics.addItemDecoration(SpacingItemDecoration(24))
        binding.rvAthletics.adapter = adapter

        // Only selections tagged ATHLETICS are handled. They replace the available options, and
        // applyFilters(emptyList()) then clears every applied filter.
        viewModel.filtersSelected.observe(viewLifecycleOwner) { dialogSelection ->
            if (dialogSelection.type == FilterCategory.ATHLETICS) {
                viewModel.filterOptions.value = dialogSelection.filters
                viewModel.applyFilters(emptyList())
            }
        }

        binding.athleticsToolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.athletics_menu_calendar) {
                // Flips the open flag of the current calendarToggle pair and marks the change as
                // animated. If calendarToggle has no value yet, null is written.
                viewModel.menuCalendarToggle.value = viewModel.calendarToggle.value?.let {
                    it.first.not() to true
                }
            }
            // Every menu click is reported as handled, including ids other than the calendar item.
            true
        }

        viewModel.pagingData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }

        viewModel.calendarToggle.observe(viewLifecycleOwner) { (isOpen, animate) ->
            if (animate) {
                TransitionManager.beginDelayedTransition(binding.contentContainer)
            }

            // The menu item's view is looked up inside the toolbar child at the calendar position.
            // findViewById can return null, hence the safe calls below.
            val menuItem = binding.athleticsToolbar.getChildAt(CALENDAR_MENU_POSITION).findViewById<View>(R.id.athletics_menu_calendar)
            menuItem?.setBackgroundResource(R.drawable.circle_menu_item_primary)
            // The circle background is fully opaque when the calendar is open and about 10% opaque
            // when it is closed.
            val alpha = if (isOpen) 255 else 25
            menuItem?.background?.alpha = alpha

            binding.athleticsToolbar.menu.getItem(CALENDAR_MENU_POSITION).icon.setTint(
                requireContext().getThemeColor(
                    if (isOpen) R.attr.colorOnPrimary else R.attr.colorPrimary
                )
            )

            binding.calendar.isVisible = isOpen
        }

        binding.fabOpenFilters.setOnClickListener {
            // Both the offered options and the preselected ones are converted through
            // filterMapper. A missing list becomes an empty array.
            FilterDialog.show(
                childFragmentManager,
                getString(R.string.choose_team_sport),
                items = viewModel.filterOptions.value?.map {
                    viewModel.filterMapper.create(it.id, it.name)
                }.orEmpty().toTypedArray(),
                selectedFilters = viewModel.selectedFilters.value?.map {
                    viewModel.filterMapper.create(it.id, it.name)
                }.orEmpty().toTypedArray(),
                onFiltersSelected = { viewModel.applyFilters(it) }
            )
        }

        viewModel.appliedFilters.observe(viewLifecycleOwner) {
            // Keep the team filter in sync with the applied filters
            val teamIds = ArrayList<Long>()
            // map is used only for its side effect of collecting the ids of the applied filters.
            it.map { filter -> teamIds.add(filter.id) }
            val teamsFilter = viewModel.teamsFilter
            // The existing teamIds list is emptied and refilled in place, then refresh() is called
            // so the filter picks up the new ids.
            teamsFilter.teamIds.clear()
            teamsFilter.teamIds.addAll(teamIds)
            teamsFilter.refresh()
            viewModel.selectedTeamIds = teamIds

            if (it.isEmpty()) {
                binding.fabOpenFilters.text = getString(R.string.choose_team_sport)
            } else {
                // The count is padded so the span can cover it as a badge. With 3 teams the text
                // starts with two spaces, "3" and three spaces, and the first 5 characters are
                // styled. With 12 teams, one more digit gives 6 characters.
                binding.fabOpenFilters.text = SpannableString("  %s   %s".format(
                    it.size, getString(R.string.team_sport_selected))
                ).apply {
                    setSpan(RelativeSizeSpan(0.85f), 0, if (it.size < 10) 5 else 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(CountBadgeSpan(context), 0, if (it.size < 10) 5 else 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Each stream gets its own observer whose mode selects the action taken on an emitted
        // event.
        viewModel.shareEvent.observe(viewLifecycleOwner, EventActionObserver(EventActionObserver.Mode.SHARE, this))

        viewModel.navigateToEvent.observe(viewLifecycleOwner, EventActionObserver(EventActionObserver.Mode.NAVIGATE_TO, this))

        viewModel.resourceState.observe(viewLifecycleOwner) {
            if (it !is Resource.Loading) {
                // Once loading has finished, the view shows either the list or the empty-results
                // text, decided by the adapter's current list. A null list counts as empty.
                binding.rvAthletics.isVisible = !adapter.currentList.isNullOrEmpty()
                binding.txtEmptyResults.isVisible = adapter.currentList.isNullOrEmpty()

                if (!adapter.currentList.isNullOrEmpty()) {
                    // When new results arrive, the list returns to the top and the app bar is
                    // expanded so the first item is visible.
                    binding.rvAthletics.scrollToPosition(0)
                    binding.appBarLayout.setExpanded(true)
                }
            }
        }

        viewModel.addToCalendar.observe(viewLifecycleOwner, EventActionObserver(EventActionObserver.Mode.ADD_TO_CALENDAR, this))

        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {
                viewModel.menuCalendarToggle.value = false to false
            }
        })
    }

    override fun bindViewModel() = binding.run { viewModel = this@AthleticsFragment.viewModel }

    companion object {
        /**
         * Index 0 is used both as the menu item index and as the toolbar child index for the
         * calendar item.
         */
        const val CALENDAR_MENU_POSITION = 0
    }
}
