/*
 * Binds paged athletic events to the rows of a RecyclerView and turns each row's three buttons
 * into events on the view model. The adapter sets up the list's layout manager when it is built,
 * matches items by id, and empties the list before each new paged list arrives.
 */
package shared.app.media.athletics.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R
import shared.app.media.athletics.presentation.model.AthleticEvent

class AthleticsAdapter(private val viewModel: AthleticsViewModel, recyclerView: RecyclerView) :
    PagedListAdapter<AthleticEvent, AthleticsAdapter.ViewHolder>(DIFF_CALLBACK) {

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.tvEventHeader)
        val title: TextView = view.findViewById(R.id.tvEventTitle)
        val time: TextView = view.findViewById(R.id.tvEventTime)
        val share: View = view.findViewById(R.id.bShare)
        val navigate: View = view.findViewById(R.id.bNavigate)
        val addToCalendar: View = view.findViewById(R.id.bAddToCalendar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.athletic_event_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // PagedListAdapter can return null for a position that is not loaded yet; such a row keeps
        // whatever it showed before.
        val event = getItem(position) ?: return
        holder.header.text = "${event.sport} ${event.date}"
        // Both teams must be non-empty, as isVersus checks: home A and away B give "A vs. B", and
        // any other event shows its title.
        holder.title.text = if (event.isVersus) "${event.homeTeam} vs. ${event.awayTeam}" else event.title
        // Null parts are dropped and an empty location counts as null: "3:30PM" and "Field 1" give
        // "3:30PM | Field 1", an empty location gives "3:30PM", and both missing give an empty
        // line.
        holder.time.text = listOfNotNull(event.time, event.location?.ifEmpty { null }).joinToString(" | ")
        // Listeners are replaced on every bind, so a recycled holder always acts on the event it
        // now shows; setting value must happen on the main thread.
        holder.share.setOnClickListener { viewModel.shareEvent.value = event }
        holder.navigate.setOnClickListener { viewModel.navigateToEvent.value = event }
        holder.addToCalendar.setOnClickListener { viewModel.addToCalendar.value = event }
    }

    /** The list for other filters replaces the shown one at once (no diff), so currentList is the one loading. */
    override fun submitList(pagedList: PagedList<AthleticEvent>?) {
        super.submitList(null)
        super.submitList(pagedList)
    }

    companion object {
        val DIFF_CALLBACK = KeyDiff<AthleticEvent> { it.id }
    }
}
