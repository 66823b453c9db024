package shared.app.media.athletics.presentation.model

/** An event of the list: [date] "Oct 3", [time] "3:30PM", [startDateTime] "yyyy-MM-dd HH:mm:ss". */
data class AthleticEvent(
    val id: Long,
    val title: String?,
    val sport: String?,
    val date: String?,
    val time: String?,
    val startDateTime: String?,
    val location: String?,
    val latitude: String?,
    val longitude: String?,
    val homeTeam: String?,
    val awayTeam: String?
) {
    /** A game between two teams. */
    val isVersus get() = !homeTeam.isNullOrEmpty() && !awayTeam.isNullOrEmpty()
}
