/*
 * Loads the team filter choices and pages of events from the API as Resource flows, each call
 * reading the session token first. Event records are mapped to the list's display model, with the
 * start string formatted twice, once as a short date and once as a 12-hour time, and the raw
 * string kept alongside.
 */
package shared.app.media.athletics.data

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.utils.formatDateTime12h
import app.utils.formatShortDate
import kotlinx.coroutines.flow.Flow
import shared.app.data.filters.model.Filter
import shared.app.media.athletics.presentation.model.AthleticEvent

/** A page of events; [nextToken] is blank after the last. */
data class AthleticEventsPage(val events: List<AthleticEvent>, val nextToken: String, val totalCount: Int)

class AthleticsRepository(private val api: AthleticsApi, private val session: Session) {

    /** The teams to filter by. */
    fun teams(): Flow<Resource<List<Filter>>> = resourceFlow {
        api.athleticTeams(session.requireToken()).map { Filter(it.id, it.name) }
    }

    fun events(pageToken: String, pageSize: Int, teamIds: List<Long>): Flow<Resource<AthleticEventsPage>> = resourceFlow {
        // pageToken, pageSize and teamIds pass through unchanged, and the page's nextToken and
        // totalCount are copied as they are.
        val page = api.athleticEvents(session.requireToken(), pageToken, pageSize, teamIds)
        AthleticEventsPage(page.events.map {
            AthleticEvent(
                it.id, it.title, it.sport, formatShortDate(it.startDateTime), formatDateTime12h(it.startDateTime),
                it.startDateTime, it.location, it.latitude, it.longitude, it.homeTeam, it.awayTeam
            )
        }, page.nextToken, page.totalCount)
    }
}
