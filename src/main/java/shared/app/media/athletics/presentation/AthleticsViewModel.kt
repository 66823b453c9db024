/*
 * Holds the athletics screen's state: a LiveData of paged events built from the team filter's data
 * source factory, the first-page status of whichever list is current, the team filter options and
 * the applied selection, the calendar toggle, and the row actions. Team options load once, when
 * the view model is created, and are collected in viewModelScope, so collection stops when the
 * view model is cleared.
 */
package shared.app.media.athletics.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.base.calendar.pager.BaseCalendarViewModel
import app.core.resource.Resource
import app.pagination.TokenBaseListDataSource
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import shared.app.data.filters.model.Filter
import shared.app.data.filters.model.FilterCategory
import shared.app.data.filters.model.FilterMapper
import shared.app.data.filters.model.FiltersSelection
import shared.app.media.athletics.data.AthleticEventsDataSource
import shared.app.media.athletics.data.AthleticsRepository
import shared.app.media.athletics.data.TeamsFilter
import shared.app.media.athletics.presentation.model.AthleticEvent

class AthleticsViewModel(repository: AthleticsRepository) : BaseCalendarViewModel() {

    val teamsFilter = TeamsFilter(repository)
    var selectedTeamIds: List<Long> = emptyList()

    /**
     * Placeholders are off, so every item the adapter gets is a loaded event. teamsFilter must
     * produce AthleticEventsDataSource instances, or the cast in resourceState fails.
     */
    val pagingData: LiveData<PagedList<AthleticEvent>> = LivePagedListBuilder(
        teamsFilter,
        PagedList.Config.Builder().setPageSize(TokenBaseListDataSource.PAGE_SIZE).setEnablePlaceholders(false).build()
    ).build()

    /**
     * The first page's status of the list last handed on. Posted again, as the source's Success may
     * overtake its pending Loading post and so come before the page that it tells of.
     */
    val resourceState: LiveData<Resource<Any>> = pagingData.switchMap { list ->
        MediatorLiveData<Resource<Any>>().apply {
            // switchMap drops the previous list's mediator, so statuses from an abandoned source
            // stop reaching observers.
            addSource((list.dataSource as AthleticEventsDataSource).initResult) { postValue(it) }
        }
    }

    private val loadedFilters = MutableLiveData<FiltersSelection>()
    val filtersSelected: LiveData<FiltersSelection> = loadedFilters
    val filterOptions = MutableLiveData<List<Filter>>()
    val filterMapper = FilterMapper
    private val applied = MutableLiveData<List<Filter>>()
    val appliedFilters: LiveData<List<Filter>> = applied
    /**
     * appliedFilters and selectedFilters expose the same LiveData.
     */
    val selectedFilters: LiveData<List<Filter>> = applied

    /** The calendar's (open, animate). */
    val menuCalendarToggle = MutableLiveData(false to false)
    val calendarToggle: LiveData<Pair<Boolean, Boolean>> = menuCalendarToggle

    val shareEvent = MutableLiveData<AthleticEvent>()
    val navigateToEvent = MutableLiveData<AthleticEvent>()
    val addToCalendar = MutableLiveData<AthleticEvent>()

    init {
        repository.teams().onEach {
            // Loading and error results are ignored, so the options stay unset until a success
            // arrives.
            if (it is Resource.Success) loadedFilters.value = FiltersSelection(FilterCategory.ATHLETICS, it.data)
        }.launchIn(viewModelScope)
    }

    fun applyFilters(filters: List<Filter>) {
        // Only stores the selection. The value is set synchronously, so this must be called on the
        // main thread.
        applied.value = filters
    }
}
