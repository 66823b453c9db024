/*
 * A vertical attachment list with a count line below it. AttachmentRow shows one attachment's icon
 * and name and exposes its remove action, and the nested Adapter binds rows from items.
 * ExpandableAttachmentList chooses those items from attachments in toggleExpanded, showing only
 * the first entry while collapsed with showCount on.
 */
package com.branelor.attachments.expandable_attachment_list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachments.dialog.AttachmentViews
import app.core.attachments.storage.model.AttachmentEntity
import com.branelor.hopewell.R

/** A row: icon, name, remove action (hidden). */
class AttachmentRow(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.attachment_item, parent, false)) {
    val remove: TextView = itemView.findViewById(R.id.bRemove)

    fun bind(attachment: AttachmentEntity) {
        with(AttachmentViews) { itemView.findViewById<ImageView>(R.id.ivIcon).setAttachmentIcon(attachment) }
        itemView.findViewById<TextView>(R.id.tvName).text = attachment.displayName
    }
}

/** The first attachment and a count of the others until expanded. */
class ExpandableAttachmentList(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Setting attachments or showCount does not redraw; items change only in toggleExpanded.
     */
    var attachments = emptyList<AttachmentEntity>()
    var showCount = false
    /**
     * Starts collapsed, so the first toggle expands.
     */
    private var expanded = false
    val binding get() = this // its views are made here
    val tvAttachmentsCount = TextView(context)
    val adapter = Adapter()

    init {
        orientation = VERTICAL
        addView(RecyclerView(context).also { it.layoutManager = LinearLayoutManager(context); it.adapter = adapter })
        addView(tvAttachmentsCount)
    }

    fun toggleExpanded() {
        expanded = !expanded
        // With showCount on and three attachments, collapsed shows one row plus the count view and
        // expanded shows all three. With showCount off, both states show every attachment and no
        // count.
        adapter.items = if (expanded || !showCount) attachments else attachments.take(1)
        tvAttachmentsCount.isVisible = showCount && !expanded
        adapter.notifyDataSetChanged()
    }

    /**
     * Open; AttachmentAdapter extends it to show and wire the remove action.
     */
    open class Adapter : RecyclerView.Adapter<AttachmentRow>() {
        var items = emptyList<AttachmentEntity>()
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AttachmentRow(parent)
        override fun onBindViewHolder(holder: AttachmentRow, position: Int) = holder.bind(items[position])
    }
}
