package app.rooms.message_thread.provider

import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.ThreadMember
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant

interface MessagesThreadApi {
    fun roomMembers(token: String, roomId: String): List<ThreadParticipant>

    /** The room's thread of exactly these participants, if there is one. */
    fun findThread(token: String, roomId: String, participantIds: List<String>): ChatThread?

    /** A new thread of the signed-in user and these participants. */
    fun createThread(token: String, classId: Long, roomId: String, participantIds: List<String>): ChatThread

    fun messages(token: String, threadId: String): List<ThreadMessage>

    /** Throws when the server refuses the message. */
    fun sendMessage(token: String, message: ThreadMessage)

    fun threadMembers(token: String, threadId: String): List<ThreadMember>

    fun markThreadAsRead(token: String, threadId: String, userId: String)
}
