/*
 * Lists a folder's or a search's entries through AsyncListDiffer, which diffs submitted lists off
 * the main thread and then updates the rows. Each row shows a name and passes its click to
 * DocumentsViewModel.navigateTo, which opens a folder or the download dialog.
 */
package app.core.features.documents.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.features.documents.data.remote.models.DocumentFile
import app.core.features.documents.data.remote.models.DocumentItem
import com.branelor.hopewell.R

/** A row per folder (opens it) or file (opens the download dialog). */
class DocumentsAdapter(private val viewModel: DocumentsViewModel) :
    RecyclerView.Adapter<DocumentsAdapter.ViewHolder>() {

    /**
     * The differ's current list is the adapter's only data; every count and bind reads from it.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    /**
     * The differ ignores a second submission of the same list instance, so changes need a new
     * list.
     */
    fun submitList(list: List<DocumentFile>) = differ.submitList(list)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvDocumentName)
    }

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.documents_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        // Folders show their bare name. Files show name and extension: "report" with "pdf" shows
        // "report.pdf", and an empty extension leaves a trailing dot.
        holder.name.text = if (item is DocumentItem) item.fileName else "${item.fileName}.${item.fileExtension}"
        // The listener captures this bind's item, and a later bind replaces it.
        holder.itemView.setOnClickListener { viewModel.navigateTo(item) }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DocumentFile>() {
            // The class is compared too, since DocumentItem extends DocumentFile: a folder and a
            // file that both have id 5 are separate rows.
            override fun areItemsTheSame(oldItem: DocumentFile, newItem: DocumentFile) =
                oldItem.id == newItem.id && oldItem.javaClass == newItem.javaClass
            // Only the name and extension count, so a changed url alone does not rebind the row.
            override fun areContentsTheSame(oldItem: DocumentFile, newItem: DocumentFile) =
                oldItem.fileName == newItem.fileName && oldItem.fileExtension == newItem.fileExtension
        }
    }
}
