/*
 * Stand-in for the school's server, which can't be had here: one in-memory store behind the
 * app's remote API interfaces, started from seed.json. It keeps what the app sends and answers
 * from its store. Sign-in is a plain stand-in that checks email and password against the store's
 * users and issues a token.
 */
package com.branelor.stubs

import app.auth.models.User
import app.auth.repository.AuthApi
import app.core.features.documents.data.remote.models.DocumentRecord
import app.core.features.documents.data.repository.DocumentsApi
import app.core.media.notifications.data.NotificationRecord
import app.core.media.notifications.data.NotificationsApi
import app.core.media.pages.data.repository.PagesApi
import app.core.media.pages.data.repository.remote.model.PageItem
import app.rooms.classes.models.SchoolClass
import app.rooms.classes.models.Teacher
import app.rooms.classes.repository.ClassesApi
import com.branelor.media.forms.data.FormsApi
import com.branelor.media.forms.data.remote.model.FormAnswers
import com.branelor.media.forms.data.remote.model.FormData
import com.branelor.media.forms.data.remote.model.FormField
import com.branelor.media.forms.data.remote.model.FormFieldType
import com.branelor.media.forms.data.remote.model.FormOption
import com.branelor.sections.data.SectionsApi
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class StubServer : AuthApi, SectionsApi, NotificationsApi, ClassesApi, PagesApi, DocumentsApi, FormsApi {

    val users = mutableListOf<User>()
    val passwords = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, Long>()
    val passwordResets = mutableListOf<String>()
    val sections = mutableListOf<FormSection>()
    val classes = mutableListOf<SchoolClass>()
    val notifications = mutableListOf<NotificationRecord>()
    val pages = mutableListOf<PageItem>()
    val documents = mutableListOf<DocumentRecord>()
    val forms = mutableListOf<FormData>()
    val formAnswers = mutableListOf<FormAnswers>()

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

    override fun pages(token: String): List<PageItem> = userOf(token).let { pages.toList() }

    override fun classOf(token: String): SchoolClass = userOf(token).let { user -> classes.first { it.id == user.classId } }

    override fun documents(token: String, folderId: Long?): List<DocumentRecord> =
        userOf(token).let { user -> documents.filter { it.classId == user.classId && it.parentId == folderId } }

    override fun searchDocuments(token: String, query: String): List<DocumentRecord> = userOf(token).let { user ->
        documents.filter { it.classId == user.classId && !it.folder && it.name.contains(query, ignoreCase = true) }
    }

    private fun formAt(url: String): FormData =
        forms.firstOrNull { it.url == url } ?: throw NoSuchElementException("This form is no longer available")

    override fun form(token: String, url: String): FormData = userOf(token).let { formAt(url) }

    override fun submitForm(token: String, answers: FormAnswers) {
        userOf(token)
        formAt(answers.url)
        formAnswers += answers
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
            seed.objects("pages").forEach {
                pages += PageItem(it.getLong("id"), it.getString("title"), it.getString("content"))
            }
            seed.objects("documents").forEach {
                documents += DocumentRecord(
                    it.getLong("id"), it.getLong("classId"), if (it.has("parentId")) it.getLong("parentId") else null,
                    it.getString("name"), it.optBoolean("folder"), it.optString("extension"), it.optString("url")
                )
            }
            seed.objects("forms").forEach { form ->
                forms += FormData(form.getString("url"), form.getString("title"), form.objects("fields").map { f ->
                    val options = f.optJSONArray("options") ?: JSONArray()
                    FormField(f.getString("key"), FormFieldType.valueOf(f.getString("type")), f.getString("title"),
                        f.optString("details"), (0 until options.length()).map { FormOption(options.getString(it)) })
                })
            }
        }

        private fun JSONObject.objects(name: String): List<JSONObject> =
            optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()
    }
}
