package shared.app.media.athletics.data

interface AthleticsApi {
    fun athleticTeams(token: String): List<AthleticTeamRecord>

    /** The page of events after [pageToken] ("" for the first), of the [teamIds] teams (none: every team). */
    fun athleticEvents(token: String, pageToken: String, pageSize: Int, teamIds: List<Long>): AthleticEventsPageRecord
}

data class AthleticTeamRecord(val id: Long, val name: String)

/** [startDateTime] is "yyyy-MM-dd HH:mm:ss"; a game names its home and away teams. */
data class AthleticEventRecord(
    val id: Long,
    val teamId: Long,
    val sport: String,
    val title: String,
    val startDateTime: String,
    val location: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val homeTeam: String? = null,
    val awayTeam: String? = null
)

/** [nextToken] is blank after the last page. */
data class AthleticEventsPageRecord(val events: List<AthleticEventRecord>, val nextToken: String, val totalCount: Int)
