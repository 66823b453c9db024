package shared.app.media.athletics.data

import androidx.paging.DataSource
import app.pagination.TokenBaseListDataSource
import shared.app.media.athletics.presentation.model.AthleticEvent

/** The events of [teamIds] (none: every team), page by page. */
class AthleticEventsDataSource(private val repository: AthleticsRepository, private val teamIds: List<Long>) :
    TokenBaseListDataSource<AthleticEvent, AthleticEventsPage>() {

    override fun fetchPage(token: String, pageSize: Int) = repository.events(token, pageSize, teamIds)
    override fun toItems(item: AthleticEventsPage) = item.events
    override fun getNextToken(item: AthleticEventsPage) = item.nextToken
    override suspend fun cacheItems(items: List<AthleticEvent>) = items
    override fun getTotalCount(item: AthleticEventsPage) = item.totalCount
}

/** Creates the events' source for [teamIds]; [refresh] loads them again from the first page. */
class TeamsFilter(private val repository: AthleticsRepository) : DataSource.Factory<String, AthleticEvent>() {

    val teamIds = ArrayList<Long>()

    @Volatile
    private var source: AthleticEventsDataSource? = null

    override fun create() = AthleticEventsDataSource(repository, teamIds.toList()).also { source = it }

    fun refresh() {
        source?.invalidate()
    }
}
