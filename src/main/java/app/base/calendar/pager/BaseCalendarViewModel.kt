package app.base.calendar.pager

import androidx.lifecycle.MutableLiveData
import app.core.base.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A month: [yearMonth] "2026-05", [title] "May 2026", [firstWeekday] of its 1st (Calendar.SUNDAY is 1). */
data class CalendarMonth(val yearMonth: String, val title: String, val firstWeekday: Int, val days: Int)

/** The months of the calendar (at first the current year and its neighbours), the page shown and its title. */
abstract class BaseCalendarViewModel : BaseViewModel() {

    private var months: List<CalendarMonth>
    val calendarMonths = MutableLiveData<List<CalendarMonth>>()
    val currentTitle = MutableLiveData<String>()
    val currentPage = MutableLiveData<Int>()

    init {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        months = (year - 1..year + 1).flatMap(::monthsOf)
        calendarMonths.value = months
        currentPage.value = 12 + now.get(Calendar.MONTH)
        currentTitle.value = months[12 + now.get(Calendar.MONTH)].title
    }

    /** Adds the months of [year] in order unless they are loaded (LoadEarlierMonths/LoadLaterMonths, off the main thread). */
    @Synchronized
    fun loadYear(year: Int) {
        if (months.any { it.yearMonth.startsWith("$year-") }) return
        months = (months + monthsOf(year)).sortedBy { it.yearMonth }
        calendarMonths.postValue(months)
    }

    private fun monthsOf(year: Int) = (0..11).map { month ->
        val first = Calendar.getInstance().apply { clear(); set(year, month, 1) }
        CalendarMonth(
            String.format(Locale.US, "%d-%02d", year, month + 1),
            SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(first.time),
            first.get(Calendar.DAY_OF_WEEK),
            first.getActualMaximum(Calendar.DAY_OF_MONTH)
        )
    }
}
