package app.rooms.message_thread.provider

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.ThreadMember
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update

/** Threads and messages; a sent message waits in the outbox until MessageThreadWorker delivers it. */
class MessagesThreadRepository(private val api: MessagesThreadApi, private val session: Session) {

    private val outbox = MutableStateFlow<List<ThreadMessage>>(emptyList())

    /** Counts outbox changes: a message sent and delivered in between leaves an equal list. */
    private val changes = MutableStateFlow(0)

    var draft = ""
        private set

    fun roomMembers(roomId: String): Flow<Resource<List<ThreadParticipant>>> =
        resourceFlow { api.roomMembers(session.requireToken(), roomId) }

    /** Error code [THREAD_NOT_FOUND] when the user and [participants] share no thread yet. */
    fun findChatThread(roomId: String, userId: String, participants: List<ThreadParticipant>): Flow<Resource<ChatThread>> = flow {
        emit(Resource.Loading())
        emit(try {
            api.findThread(session.requireToken(), roomId, participants.map { it.id } + userId)
                ?.let { Resource.Success(it) } ?: Resource.Error(code = THREAD_NOT_FOUND)
        } catch (e: Exception) {
            Resource.Error(message = e.message, exception = e)
        })
    }

    fun createThread(classId: Long, roomId: String, participantIds: List<String>): Flow<Resource<ChatThread>> =
        resourceFlow { api.createThread(session.requireToken(), classId, roomId, participantIds) }

    /** The thread's messages on the server, then its outbox ones; again on each outbox change. */
    fun messages(threadId: String): Flow<Resource<List<ThreadMessage>>> = changes.transform {
        emitAll(resourceFlow { api.messages(session.requireToken(), threadId) + outbox.value.filter { it.threadId == threadId } })
    }

    fun getChatThread(threadId: String): Flow<Resource<List<ThreadMember>>> =
        resourceFlow { api.threadMembers(session.requireToken(), threadId) }

    /** Puts the message into the outbox, to be delivered by its id. */
    fun sendMessage(message: ThreadMessage) {
        change { list -> list.filterNot { it.id == message.id } + message.copy(type = ThreadMessage.SENDING) }
    }

    /** Sends the outbox message; false when refused (it stays, marked failed). */
    fun deliver(messageId: String): Boolean {
        val message = outbox.value.firstOrNull { it.id == messageId } ?: return true
        return try {
            api.sendMessage(session.requireToken(), message)
            deleteMessage(messageId)
            true
        } catch (e: Exception) {
            change { list -> list.map { if (it.id == messageId) it.copy(type = ThreadMessage.FAILED) else it } }
            false
        }
    }

    fun deleteMessage(messageId: String) {
        change { list -> list.filterNot { it.id == messageId } }
    }

    private fun change(update: (List<ThreadMessage>) -> List<ThreadMessage>) {
        outbox.update(update)
        changes.update { it + 1 }
    }

    fun markThreadAsRead(threadId: String, userId: String) {
        api.markThreadAsRead(session.requireToken(), threadId, userId)
    }

    fun saveDraft(draft: String) {
        this.draft = draft
    }

    companion object {
        const val THREAD_NOT_FOUND = 5
    }
}
