package app.core.media.notifications.data

/** A notification as the server sends it; [createdAt] is ISO 8601 in UTC. */
data class NotificationRecord(val id: Long, val title: String, val body: String, val createdAt: String)
