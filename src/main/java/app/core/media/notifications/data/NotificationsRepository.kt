/*
 * Loads the notifications with the session token inside resourceFlow and turns each record into a
 * NotificationUI with a display date.
 */
package app.core.media.notifications.data

import app.core.auth.session.Session
import app.core.media.notifications.presentation.NotificationUI
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.utils.getISO8601FormattedDate
import app.utils.getISO8601FormattedTime
import kotlinx.coroutines.flow.Flow

class NotificationsRepository(private val api: NotificationsApi, private val session: Session) {

    /** Newest first. */
    fun notifications(): Flow<Resource<List<NotificationUI>>> = resourceFlow {
        // The createdAt strings are sorted as text. For ISO 8601 UTC stamps of one format, text
        // order is time order.
        api.notifications(session.requireToken())
            .sortedByDescending { it.createdAt }
            .map {
                // The date and the time are joined by one space.
                NotificationUI(
                    it.id, it.title, it.body,
                    "${it.createdAt.getISO8601FormattedDate(true)} ${it.createdAt.getISO8601FormattedTime()}"
                )
            }
    }
}
