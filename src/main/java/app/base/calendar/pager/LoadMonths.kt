package app.base.calendar.pager

import kotlinx.coroutines.CoroutineScope

/** Loads [year], the year before the loaded months (CalendarView runs it when paging near the first). */
class LoadEarlierMonths(private val viewModel: BaseCalendarViewModel, private val year: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadYear(year)
}

/** Loads [year], the year after the loaded months (CalendarView runs it when paging near the last). */
class LoadLaterMonths(private val viewModel: BaseCalendarViewModel, private val year: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadYear(year)
}
