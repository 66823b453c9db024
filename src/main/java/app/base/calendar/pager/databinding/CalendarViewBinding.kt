/*
 * Binds the calendar view's title to the current month title of its view model and holds the
 * pager. Setting a view model invalidates the binding so bindViews reads the new currentTitle.
 */
package app.base.calendar.pager.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.base.calendar.pager.BaseCalendarViewModel
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of calendar_view.xml (merged into its CalendarView): the title of the month shown. */
class CalendarViewBinding(root: View) : BaseBinding(root, 1) {
    val tvCalendarTitle: TextView = root.findViewById(R.id.tvCalendarTitle)
    val vpCalendarView: ViewPager2 = root.findViewById(R.id.vpCalendarView)

    var viewModel: BaseCalendarViewModel? = null
        set(value) {
            field = value
            // Rebinding at once makes the title follow the new view model.
            invalidateAll()
        }

    override fun bindViews() {
        tvCalendarTitle.text = observe(0, viewModel?.currentTitle)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) =
            CalendarViewBinding(inflater.inflate(R.layout.calendar_view, parent, attachToParent))
    }
}
