/*
 * Shows the section menu as a list of tappable titles. A tap is handed to the view model, which
 * selects the section and emits a click event.
 */
package app.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R
import com.branelor.sections.data.model.FormSection

class ClassSectionMenuAdapter(private val viewModel: ClassSectionMenuViewModel) :
    BaseListAdapter<FormSection, ClassSectionMenuAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.class_section_menu_item, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = getItem(position)
        holder.title.text = section.title
        /**
         * The listener captures the section itself, not its position.
         */
        holder.title.setOnClickListener { viewModel.onSectionClick(section) }
    }

    companion object {
        /**
         * Rows are keyed by section id for diffing.
         */
        val DIFF_CALLBACK = KeyDiff<FormSection> { it.id }
    }
}
