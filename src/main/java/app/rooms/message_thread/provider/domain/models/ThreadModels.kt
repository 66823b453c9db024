package app.rooms.message_thread.provider.domain.models

/** The declaration order gives the role labels (ThreadMapper, setThreadIdCoroutine). */
enum class ParticipantType { STAFF, STUDENT, GUARDIAN }

data class ThreadParticipant(
    val id: String,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val participantType: ParticipantType = ParticipantType.STUDENT,
    val userId: String = id,
)

data class MessageAttachment(val id: String)

/** [type]: the delivery state, [SENDING] until delivered, [FAILED] when the server refused it. */
data class ThreadMessage(
    val id: String,
    val threadId: String,
    val date: String,
    val sender: ThreadParticipant,
    val attachments: List<MessageAttachment> = emptyList(),
    val content: String = "",
    val type: Int = 0,
) {
    companion object {
        const val SENDING = 1
        const val FAILED = 2
    }
}

data class ChatThread(val threadId: String, val participants: List<ThreadParticipant>, val roomId: String = "")

/** A member of a thread as its members list shows it. */
data class ThreadMember(
    val id: String,
    val name: String,
    val profilePicUrl: String,
    val joinedDate: String,
    val isDeletedUser: Boolean,
    val role: ParticipantType,
)
