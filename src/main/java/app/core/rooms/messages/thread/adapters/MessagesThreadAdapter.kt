/*
 * Binds each MessageUI to a row with a name, the content and a failure note. Every tap goes to
 * MessageThreadViewModel.selectMessage, and the rows are diffed by message id.
 */
package app.core.rooms.messages.thread.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import app.rooms.message_thread.ui.MessageThreadViewModel
import app.rooms.message_thread.ui.model.MessageUI
import com.branelor.hopewell.R

/** A row per message: sender, text and, for a failed one, a note; a tap on a failed one offers retry or delete. */
class MessagesThreadAdapter(private val viewModel: MessageThreadViewModel) :
    BaseListAdapter<MessageUI, MessagesThreadAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sender: TextView = view.findViewById(R.id.tvSender)
        val content: TextView = view.findViewById(R.id.tvContent)
        val failed: TextView = view.findViewById(R.id.tvFailed)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.message_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = getItem(position)
        // The name line is message.recipient's first and last name joined by a space.
        holder.sender.text = "${message.recipient.firstName} ${message.recipient.lastName}"
        holder.content.text = message.content
        // The failure note is visible only while isFailed is true; otherwise it is gone, because
        // isVisible false hides the view without keeping its space.
        holder.failed.isVisible = message.isFailed
        // Every row, failed or not, reports its tap to selectMessage.
        holder.itemView.setOnClickListener { viewModel.selectMessage(message) }
    }

    companion object {
        /**
         * Items are diffed by a key built from each message's id.
         */
        val DIFF_CALLBACK = KeyDiff<MessageUI> { it.id }
    }
}
