/*
 * Stand-in for the school's server, which can't be had here: one in-memory store behind the
 * app's remote API interfaces, started from seed.json. It keeps what the app sends and answers
 * from its store; uploaded files are written to the temporary folder, behind file: urls. Sign-in
 * is a plain stand-in that checks email and password against the store's users and issues a token.
 */
package com.branelor.stubs

import app.assignments.data.models.Assignment
import app.assignments.data.models.AssignmentTeacher
import app.assignments.data.models.Submission
import app.assignments.repository.AssignmentsApi
import app.attachments.repository.AttachmentApi
import app.core.attachments.provider.repository.model.AttachmentRequest
import app.core.attachments.provider.repository.model.AttachmentResponse
import app.auth.models.User
import app.auth.repository.AuthApi
import app.core.features.documents.data.remote.models.DocumentRecord
import app.core.features.documents.data.repository.DocumentsApi
import app.core.media.forms.data.AnswerRecord
import app.core.media.forms.data.ChoiceRecord
import app.core.media.forms.data.FormV2Record
import app.core.media.forms.data.FormsV2Api
import app.core.media.forms.data.FormsV2PageRecord
import app.core.media.forms.data.QuestionRecord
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
import com.branelor.media.news.provider.NewsApi
import com.branelor.media.news.provider.domain.models.NewsArticle
import app.rooms.info.provider.models.RoomsInfo
import app.rooms.info.repository.RoomsInfoApi
import app.rooms.message_thread.provider.MessagesThreadApi
import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.MessageAttachment
import app.rooms.message_thread.provider.domain.models.ParticipantType
import app.rooms.message_thread.provider.domain.models.ThreadMember
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.submission.repository.AssignmentSubmission
import com.branelor.rooms.message_thread.provider.domain.models.Attachment
import com.branelor.sections.data.SectionsApi
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URI
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import shared.app.media.athletics.data.AthleticEventRecord
import shared.app.media.athletics.data.AthleticEventsPageRecord
import shared.app.media.athletics.data.AthleticTeamRecord
import shared.app.media.athletics.data.AthleticsApi

/** A person of a class's room (room id: the class id); a deleted one stays in their threads. */
data class RoomMember(
    val roomId: String,
    val person: ThreadParticipant,
    val joinedDate: String = "",
    val avatarUrl: String = "",
    val deleted: Boolean = false,
)

/** A file registered in [folderId]; [uploadUrl] without its signature is the file: url where [upload] writes its bytes. */
class StoredFile(val id: String, val folderId: String, val name: String, val type: String, val uploadUrl: String) {
    val file get() = File(URI(uploadUrl.substringBefore('?')))
    val bytes get() = file.takeIf { it.exists() }?.readBytes()
}

/** The answers a user sent for a form. */
data class FormV2Submission(val formId: Long, val userId: Long, val answers: List<AnswerRecord>)

class StubServer : AuthApi, SectionsApi, NotificationsApi, ClassesApi, PagesApi, DocumentsApi, FormsApi, RoomsInfoApi,
    MessagesThreadApi, FormsV2Api, AthleticsApi, NewsApi, AssignmentsApi, AttachmentApi {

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
    val roomMembers = mutableListOf<RoomMember>()
    val threads: MutableList<ChatThread> = CopyOnWriteArrayList()
    /** Delivered messages (the message worker sends them from a background thread). */
    val messages: MutableList<ThreadMessage> = CopyOnWriteArrayList()
    val threadReads = mutableListOf<Pair<String, String>>()
    val formsV2 = mutableListOf<FormV2Record>()
    val formV2Submissions = mutableListOf<FormV2Submission>()
    val athleticTeams = mutableListOf<AthleticTeamRecord>()
    val athleticEvents = mutableListOf<AthleticEventRecord>()
    /** Each events page asked for: its page token and team ids. */
    val athleticEventQueries = CopyOnWriteArrayList<Pair<String, List<Long>>>()
    val news = mutableListOf<NewsArticle>()
    val assignments: MutableList<Assignment> = CopyOnWriteArrayList()
    val submissions: MutableList<AssignmentSubmission> = CopyOnWriteArrayList()
    val files: MutableList<StoredFile> = CopyOnWriteArrayList()
    /** Uploads of more bytes are refused. */
    var uploadLimit = 10_000_000
    /** Where uploaded files are kept: the temporary folder, which the app can read. */
    private val filesDir = File(System.getProperty("java.io.tmpdir"), "stub-files").apply { mkdirs() }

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

    override fun news(token: String): List<NewsArticle> = userOf(token).let { news.toList() }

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

    override fun roomsInfo(token: String): RoomsInfo = userOf(token).let { user ->
        val member = roomMembers.first { it.person.id == user.id.toString() }
        member.person.run { RoomsInfo(id, firstName, lastName, email, phone, member.avatarUrl, participantType, member.roomId) }
    }

    override fun roomMembers(token: String, roomId: String): List<ThreadParticipant> =
        userOf(token).let { roomMembers.filter { it.roomId == roomId && !it.deleted }.map { it.person } }

    override fun findThread(token: String, roomId: String, participantIds: List<String>): ChatThread? = userOf(token).let {
        threads.firstOrNull { thread -> thread.roomId == roomId && thread.participants.map { it.id }.toSet() == participantIds.toSet() }
    }

    /** The room's thread of exactly these people, made when there is none. */
    override fun createThread(token: String, classId: Long, roomId: String, participantIds: List<String>): ChatThread {
        val ids = participantIds + userOf(token).id.toString()
        findThread(token, roomId, ids)?.let { return it }
        val people = roomMembers.filter { it.roomId == roomId && it.person.id in ids }.map { it.person }
        return ChatThread(UUID.randomUUID().toString(), people, roomId).also { threads += it }
    }

    override fun messages(token: String, threadId: String): List<ThreadMessage> =
        userOf(token).let { messages.filter { it.threadId == threadId } }

    /** Refuses a message to a thread that it doesn't hold or from someone not in it. */
    override fun sendMessage(token: String, message: ThreadMessage) {
        val thread = threads.firstOrNull { it.threadId == message.threadId }
        check(thread != null && thread.participants.any { it.id == message.sender.id }) { "Not a member of this thread" }
        messages += message
    }

    override fun threadMembers(token: String, threadId: String): List<ThreadMember> = userOf(token).let {
        threads.first { it.threadId == threadId }.participants.map { p ->
            val member = roomMembers.firstOrNull { it.person.id == p.id }
            ThreadMember(p.id, "${p.firstName} ${p.lastName}", member?.avatarUrl.orEmpty(), member?.joinedDate.orEmpty(),
                member == null || member.deleted, p.participantType)
        }
    }

    override fun markThreadAsRead(token: String, threadId: String, userId: String) {
        threadReads += threadId to userId
    }

    /** The page token is the index of the page's first form among those that match. */
    override fun formsV2(token: String, pageToken: String, pageSize: Int, search: String): FormsV2PageRecord {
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

    override fun assignment(token: String, id: String): Assignment = userOf(token).let { assignments.first { it.id == id } }

    /** Refuses one to an assignment it doesn't hold; marks the assignment's submission submitted, with its response and files. */
    override fun submitAssignment(token: String, submission: AssignmentSubmission) {
        userOf(token)
        check(assignments.any { it.submission.id == submission.submissionId }) { "No such assignment" }
        submissions += submission
        val sent = submission.attachmentUrls.map { url ->
            files.firstOrNull { it.uploadUrl.substringBefore('?') == url }?.run { Attachment(id, fileName = name, mimeType = type, url = url) } ?: Attachment(url = url)
        }
        assignments.replaceAll {
            if (it.submission.id != submission.submissionId) it
            else it.copy(submission = it.submission.copy(isSubmitted = true, content = it.submission.content.copy(response = submission.response, attachments = sent)))
        }
    }

    override fun createAttachment(token: String, folderId: String, request: AttachmentRequest): AttachmentResponse {
        userOf(token)
        val id = UUID.randomUUID().toString()
        val file = StoredFile(id, folderId, request.name, request.type, "${File(filesDir, id).toURI()}?signature=${UUID.randomUUID()}")
        files += file
        return AttachmentResponse(id, file.uploadUrl, request.name)
    }

    /** Refuses a url it didn't hand out, another type, or more than [uploadLimit] bytes. */
    override fun upload(url: String, bytes: ByteArray, type: String) {
        val file = files.first { it.uploadUrl == url }
        check(type == file.type && bytes.size <= uploadLimit) { "Upload refused" }
        file.file.writeBytes(bytes)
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
            seed.objects("roomMembers").forEach {
                roomMembers += RoomMember(it.getString("roomId"), ThreadParticipant(it.getString("id"), it.getString("firstName"),
                    it.getString("lastName"), it.getString("email"), it.getString("phone"), ParticipantType.valueOf(it.getString("type"))),
                    it.getString("joinedDate"))
            }
            fun person(id: String) = roomMembers.first { it.person.id == id }.person
            seed.objects("threads").forEach { t ->
                val ids = t.getJSONArray("participants")
                threads += ChatThread(t.getString("id"), (0 until ids.length()).map { person(ids.getString(it)) }, t.getString("roomId"))
            }
            seed.objects("messages").forEach {
                messages += ThreadMessage(it.getString("id"), it.getString("threadId"), it.getString("date"),
                    person(it.getString("senderId")), listOfNotNull(it.optString("assignmentId").ifEmpty { null }?.let(::MessageAttachment)),
                    content = it.getString("content"))
            }
            seed.objects("assignments").forEach {
                val t = person(it.getString("teacherId"))
                assignments += Assignment(it.getString("id"), title = it.getString("title"), teacher = AssignmentTeacher(t.id, t.firstName, t.lastName),
                    dueAt = it.getString("dueAt"), submission = Submission(it.getString("submissionId")))
            }
            seed.objects("formsV2").forEach { f ->
                formsV2 += FormV2Record(f.getLong("id"), f.getString("name"), f.optString("description"),
                    f.optBoolean("open", true), f.objects("questions").map { q ->
                        QuestionRecord(q.getLong("id"), q.getString("type"), q.getString("title"), q.optBoolean("required"),
                            q.optInt("maxLength"), q.objects("choices").map { ChoiceRecord(it.getLong("id"), it.getString("text")) },
                            q.optInt("min", 0), q.optInt("max", 10))
                    })
            }
            seed.objects("athleticTeams").forEach { athleticTeams += AthleticTeamRecord(it.getLong("id"), it.getString("name")) }
            seed.objects("athleticEvents").forEach {
                fun opt(name: String) = it.optString(name).ifEmpty { null }
                athleticEvents += AthleticEventRecord(
                    it.getLong("id"), it.getLong("teamId"), it.getString("sport"), it.getString("title"), it.getString("startDateTime"),
                    opt("location"), opt("latitude"), opt("longitude"), opt("homeTeam"), opt("awayTeam")
                )
            }
            seed.objects("news").forEach {
                fun opt(name: String) = it.optString(name).ifEmpty { null }
                val images = it.optJSONArray("gallery_images")
                news += NewsArticle(it.getLong("id"), opt("title"), opt("content"), opt("content_text"), opt("time_ago"), opt("author"),
                    opt("author_avatar"), opt("cover_image"), opt("link"), images?.let { a -> (0 until a.length()).map(a::getString) })
            }
        }

        private fun JSONObject.objects(name: String): List<JSONObject> =
            optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } } ?: emptyList()
    }
}
