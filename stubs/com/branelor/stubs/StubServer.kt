/*
 * Stand-in for the school's server, which can't be had here: one in-memory store behind the
 * app's remote API interfaces, started from seed.json. It keeps what the app sends and answers
 * from its store. Sign-in is a plain stand-in that checks email and password against the store's
 * users and issues a token.
 */
package com.branelor.stubs

import app.auth.models.User
import app.auth.repository.AuthApi
import app.core.media.notifications.data.NotificationRecord
import app.core.media.notifications.data.NotificationsApi
import app.rooms.classes.models.SchoolClass
import app.rooms.classes.models.Teacher
import app.rooms.classes.repository.ClassesApi
import com.branelor.sections.data.SectionsApi
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import shared.app.media.athletics.data.AthleticEventRecord
import shared.app.media.athletics.data.AthleticEventsPageRecord
import shared.app.media.athletics.data.AthleticTeamRecord
import shared.app.media.athletics.data.AthleticsApi

class StubServer : AuthApi, SectionsApi, NotificationsApi, ClassesApi, AthleticsApi {

    val users = mutableListOf<User>()
    val passwords = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, Long>()
    val passwordResets = mutableListOf<String>()
    val sections = mutableListOf<FormSection>()
    val classes = mutableListOf<SchoolClass>()
    val notifications = mutableListOf<NotificationRecord>()
    val athleticTeams = mutableListOf<AthleticTeamRecord>()
    val athleticEvents = mutableListOf<AthleticEventRecord>()
    /** Each events page asked for: its page token and team ids. */
    val athleticEventQueries = CopyOnWriteArrayList<Pair<String, List<Long>>>()

    fun addUser(user: User, password: String) {
        users += user
        passwords[user.email] = password
    }

    /** A token for the user, as the sign-in service would issue it. */
    fun issueToken(userId: Long): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    private fun userOf(token: String): User =
        tokens[token]?.let { id -> users.first { it.id == id } } ?: throw IllegalStateException("Unauthorized")

    override fun signIn(email: String, password: String): String {
        val user = users.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (user == null || passwords[user.email] != password) throw IllegalArgumentException("Wrong email or password")
        return issueToken(user.id)
    }

    override fun requestPasswordReset(email: String) {
        passwordResets += email
    }

    override fun currentUser(token: String): User = userOf(token)

    override fun sections(group: SectionGroup): List<FormSection> = sections.filter { it.group == group }

    override fun notifications(token: String): List<NotificationRecord> = userOf(token).let { notifications.toList() }

    override fun athleticTeams(token: String): List<AthleticTeamRecord> = userOf(token).let { athleticTeams.toList() }

    /** Soonest first; the page token is the index of the page's first event. */
    override fun athleticEvents(token: String, pageToken: String, pageSize: Int, teamIds: List<Long>): AthleticEventsPageRecord {
        userOf(token)
        athleticEventQueries += pageToken to teamIds
        val matching = athleticEvents.toList().filter { teamIds.isEmpty() || it.teamId in teamIds }.sortedBy { it.startDateTime }
        val from = pageToken.toIntOrNull() ?: 0
        val page = matching.drop(from).take(pageSize)
        return AthleticEventsPageRecord(page, if (from + page.size < matching.size) "${from + page.size}" else "", matching.size)
    }

    override fun classOf(token: String): SchoolClass = userOf(token).let { user -> classes.first { it.id == user.classId } }

    companion object {
        /** The server with the records of seed.json. */
        fun fromSeed(): StubServer = StubServer().apply {
            val seed = JSONObject(StubServer::class.java.getResource("/seed.json")!!.readText())
            seed.objects("users").forEach {
                addUser(
                    User(it.getLong("id"), it.getString("email"), it.getString("firstName"),
                        it.getString("lastName"), it.getLong("classId"), it.optBoolean("viewOnly")),
                    it.getString("password")
                )
            }
            seed.objects("sections").forEach {
                sections += FormSection(
                    it.getLong("id"), it.getString("title"), SectionType.valueOf(it.getString("type")),
                    SectionGroup.valueOf(it.getString("group")), it.optString("url").ifEmpty { null }
                )
            }
            seed.objects("classes").forEach { c ->
                classes += SchoolClass(c.getLong("id"), c.getString("name"), c.objects("teachers").map {
                    Teacher(it.getLong("id"), it.getString("name"), it.optString("avatarUrl").ifEmpty { null })
                })
            }
            seed.objects("notifications").forEach {
                notifications += NotificationRecord(it.getLong("id"), it.getString("title"), it.getString("body"), it.getString("createdAt"))
            }
            seed.objects("athleticTeams").forEach { athleticTeams += AthleticTeamRecord(it.getLong("id"), it.getString("name")) }
            seed.objects("athleticEvents").forEach {
                fun opt(name: String) = it.optString(name).ifEmpty { null }
                athleticEvents += AthleticEventRecord(
                    it.getLong("id"), it.getLong("teamId"), it.getString("sport"), it.getString("title"), it.getString("startDateTime"),
                    opt("location"), opt("latitude"), opt("longitude"), opt("homeTeam"), opt("awayTeam")
                )
            }
        }

        private fun JSONObject.objects(name: String): List<JSONObject> =
            optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()
    }
}
