/*
 * Returns the notification records for a session token.
 */
package app.core.media.notifications.data

interface NotificationsApi {
    fun notifications(token: String): List<NotificationRecord>
}
