/*
 * Looks up the athletics screen's views by id once, at construction, and wires the calendar to the
 * view model whenever one is set.
 */
package shared.app.media.athletics.presentation.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import com.branelor.calendar.ui.CalendarView
import com.branelor.hopewell.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import shared.app.media.athletics.presentation.AthleticsViewModel

/** Binding of athletics_fragment.xml: hands the view model to the calendar. */
class AthleticsFragmentBinding(root: View) : BaseBinding(root) {
    /**
     * A view missing from the layout makes findViewById return null, which fails here because each
     * property is non-null.
     */
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    val athleticsToolbar: Toolbar = root.findViewById(R.id.athleticsToolbar)
    val contentContainer: ViewGroup = root.findViewById(R.id.contentContainer)
    val calendar: CalendarView = root.findViewById(R.id.calendar)
    val rvAthletics: RecyclerView = root.findViewById(R.id.rvAthletics)
    val txtEmptyResults: TextView = root.findViewById(R.id.txtEmptyResults)
    val fabOpenFilters: ExtendedFloatingActionButton = root.findViewById(R.id.fabOpenFilters)

    var viewModel: AthleticsViewModel? = null
        set(value) {
            field = value
            // Only a non-null model is passed on; setting null clears the field but leaves the
            // calendar with the model it had.
            value?.let(calendar::setViewModel)
        }
}
