/*
 * Binds each NotificationUI to a row of title, body and date. The rows are diffed by notification
 * id, and the adapter only displays its items: it sets no click listeners.
 */
package app.core.media.notifications.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R

class NotificationsAdapter :
    BaseListAdapter<NotificationUI, NotificationsAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvNotificationTitle)
        val body: TextView = view.findViewById(R.id.tvNotificationBody)
        val date: TextView = view.findViewById(R.id.tvNotificationDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Here getItem returns a non-null item, so no null check is needed.
        val item = getItem(position)
        holder.title.text = item.title
        holder.body.text = item.body
        // The date string comes already formatted by NotificationsRepository.
        holder.date.text = item.date
    }

    companion object {
        /**
         * Items are diffed by a key built from each notification's id.
         */
        val DIFF_CALLBACK = KeyDiff<NotificationUI> { it.id }
    }
}
