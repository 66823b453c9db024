/*
 * Binds each ParticipantUI to a row with a name and a role label. A tap goes to selectRecipient
 * when a view model was given, and the rows are diffed by participant id.
 */
package app.core.rooms.messages.thread.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import app.rooms.message_thread.ui.MessageThreadViewModel
import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.hopewell.R

/** A row per participant (name, role); a tap picks it as a recipient. The members list has no view model. */
class RecipientsAdapter(private val viewModel: MessageThreadViewModel?) :
    BaseListAdapter<ParticipantUI, RecipientsAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvMemberName)
        val role: TextView = view.findViewById(R.id.tvMemberRole)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.member_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val participant = getItem(position)
        // A deleted user shows the deleted_user string instead of a name.
        holder.name.text = if (participant.isDeletedUser) holder.itemView.context.getString(R.string.deleted_user) else participant.name
        holder.role.setText(participant.roleLabel)
        // With a null view model the safe call makes the tap do nothing.
        holder.itemView.setOnClickListener { viewModel?.selectRecipient(participant) }
    }

    companion object {
        /**
         * Items are diffed by a key built from each participant's id.
         */
        val DIFF_CALLBACK = KeyDiff<ParticipantUI> { it.id }
    }
}
