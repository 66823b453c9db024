/*
 * A notification ready for display, with date and time in one string.
 */
package app.core.media.notifications.presentation

data class NotificationUI(val id: Long, val title: String, val body: String, val date: String)
