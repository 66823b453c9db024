/*
 * Connects the submit screen's attachment list to its view model. The view model pushes whole
 * lists in through submitList, and row taps go back either as a selected position or as a removal.
 */
package app.submit_assignment.viewmodel

import androidx.core.view.isVisible
import app.core.attachments.storage.model.AttachmentEntity
import com.branelor.attachments.expandable_attachment_list.AttachmentRow
import com.branelor.attachments.expandable_attachment_list.ExpandableAttachmentList

/** The submission's own attachments: a row opens the viewer, its remove action drops it. */
class AttachmentAdapter(private val viewModel: SubmitAssignmentViewModel) : ExpandableAttachmentList.Adapter() {
    /**
     * There is no diffing, so each new list rebinds every row.
     */
    fun submitList(list: List<AttachmentEntity>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AttachmentRow, position: Int) {
        super.onBindViewHolder(holder, position)
        // Set on every bind so that a recycled row always shows the action.
        holder.remove.isVisible = true
        holder.itemView.setOnClickListener { viewModel.selectedPosition.value = position }
        // The item is looked up at click time, using the position captured at bind.
        holder.remove.setOnClickListener { viewModel.removeAttachment(items[position]) }
    }
}
