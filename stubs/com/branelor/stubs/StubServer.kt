/*
 * Stand-in for the school's server, which can't be had here: one in-memory store behind the
 * app's remote API interfaces, started from seed.json. It keeps what the app sends and answers
 * from its store. Sign-in is a plain stand-in that checks email and password against the store's
 * users and issues a token.
 */
package com.branelor.stubs

import app.auth.models.User
import app.auth.repository.AuthApi
import app.core.media.forms.data.AnswerRecord
import app.core.media.forms.data.ChoiceRecord
import app.core.media.forms.data.FormV2Record
import app.core.media.forms.data.FormsV2Api
import app.core.media.forms.data.FormsV2PageRecord
import app.core.media.forms.data.QuestionRecord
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

/** The answers a user sent for a form. */
data class FormV2Submission(val formId: Long, val userId: Long, val answers: List<AnswerRecord>)

class StubServer : AuthApi, SectionsApi, NotificationsApi, ClassesApi, FormsV2Api {

    val users = mutableListOf<User>()
    val passwords = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, Long>()
    val passwordResets = mutableListOf<String>()
    val sections = mutableListOf<FormSection>()
    val classes = mutableListOf<SchoolClass>()
    val notifications = mutableListOf<NotificationRecord>()
    val formsV2 = mutableListOf<FormV2Record>()
    val formV2Submissions = mutableListOf<FormV2Submission>()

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

    override fun classOf(token: String): SchoolClass = userOf(token).let { user -> classes.first { it.id == user.classId } }

    /** The page token is the index of the page's first form among those that match. */
    override fun formsV2(token: String, pageToken: String, pageSize: Int, search: String): FormsV2PageRecord {
        userOf(token)
        val matching = formsV2.filter { it.name.contains(search, ignoreCase = true) }
        val from = pageToken.toIntOrNull() ?: 0
        val page = matching.drop(from).take(pageSize)
        val next = from + page.size
        return FormsV2PageRecord(page, if (next < matching.size) next.toString() else "", matching.size)
    }

    override fun formV2Questions(token: String, formId: Long): List<QuestionRecord> =
        userOf(token).let { formsV2.first { it.id == formId }.questions }

    /** A form that is no longer open refuses answers. */
    override fun submitFormV2(token: String, formId: Long, answers: List<AnswerRecord>) {
        val user = userOf(token)
        if (!formsV2.first { it.id == formId }.open) throw IllegalStateException("This form no longer takes answers")
        formV2Submissions += FormV2Submission(formId, user.id, answers)
    }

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
            seed.objects("formsV2").forEach { f ->
                formsV2 += FormV2Record(f.getLong("id"), f.getString("name"), f.optString("description"),
                    f.optBoolean("open", true), f.objects("questions").map { q ->
                        QuestionRecord(q.getLong("id"), q.getString("type"), q.getString("title"), q.optBoolean("required"),
                            q.optInt("maxLength"), q.objects("choices").map { ChoiceRecord(it.getLong("id"), it.getString("text")) },
                            q.optInt("min", 0), q.optInt("max", 10))
                    })
            }
        }

        private fun JSONObject.objects(name: String): List<JSONObject> =
            optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()
    }
}
