/*
 * Shows the paged forms as rows of name and description. A tap on a row asks FormsV2ViewModel to
 * open that form, and the rows come page by page from the PagedList the view model builds.
 */
package app.core.media.forms.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R

class FormsV2Adapter(private val viewModel: FormsV2ViewModel) :
    PagedListAdapter<FormV2UI, FormsV2Adapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvFormName)
        val description: TextView = view.findViewById(R.id.tvFormDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.forms_v2_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // In PagedListAdapter, getItem is nullable; a null item leaves the row unbound.
        val form = getItem(position) ?: return
        holder.name.text = form.name
        holder.description.text = form.description
        holder.itemView.setOnClickListener { viewModel.openForm(form) }
    }

    companion object {
        /**
         * Items are diffed by a key built from each form's id.
         */
        val DIFF_CALLBACK = KeyDiff<FormV2UI> { it.id }
    }
}
