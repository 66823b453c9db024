/*
 * Binds one calendar month per page into a grid, rebuilding the day cells on each bind. Months are
 * diffed by their year-month key, so pages for a newly loaded year are inserted while unchanged
 * pages keep their views.
 */
package app.base.calendar.pager

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R

/** A page per month: its days in week rows, Sunday first. */
class CalendarPagerAdapter(viewModel: BaseCalendarViewModel) :
    ListAdapter<CalendarMonth, CalendarPagerAdapter.MonthHolder>(DIFF_CALLBACK) {

    class MonthHolder(val grid: GridLayout) : RecyclerView.ViewHolder(grid)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MonthHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_month_page, parent, false) as GridLayout)

    override fun onBindViewHolder(holder: MonthHolder, position: Int) {
        val month = getItem(position)
        /**
         * Cells before the 1st stay empty. firstWeekday counts Sunday as 1, so a month starting on
         * Wednesday (4) gets 3 blanks.
         */
        val blanks = month.firstWeekday - 1
        /**
         * Holders are recycled, so the previous month's cells are cleared first.
         */
        holder.grid.removeAllViews()
        repeat(blanks + month.days) { i ->
            holder.grid.addView(TextView(holder.grid.context).apply {
                // Cell i shows day i - blanks + 1: with 3 blanks, cell 3 is day 1, and a 31-day
                // month ends at cell 33.
                text = if (i < blanks) "" else "${i - blanks + 1}"
                gravity = Gravity.CENTER
            }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)))
        }
    }

    companion object {
        val DIFF_CALLBACK = KeyDiff<CalendarMonth> { it.yearMonth }
    }
}
