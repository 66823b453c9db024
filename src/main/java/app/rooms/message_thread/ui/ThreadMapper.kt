/*
 * Converts between domain thread models and UI models. A chat thread becomes a ThreadUI holding id
 * pairs, a UI message becomes a ThreadMessage, and a domain participant becomes a RecipientUI.
 * Participant types and role string resources are translated in both directions, with student as
 * the fallback each way.
 */
package app.rooms.message_thread.ui

import com.branelor.hopewell.R
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import app.rooms.message_thread.ui.model.MessageUI
import app.rooms.message_thread.ui.models.ParticipantUI
import app.rooms.message_thread.ui.model.RecipientUI
import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.rooms.message_thread.provider.domain.models.ParticipantType

class ThreadMapper {

    fun toThreadUI(thread: ChatThread): ThreadUI {
        return ThreadUI(
           thread.threadId,
            thread.participants.map {
                ParticipantUI(
                    it.id,
                    it.userId
                )
            }
        )
    }
    fun toChatMessage(messageUI: MessageUI): ThreadMessage {
        val participant = ThreadParticipant(
            messageUI.recipient.id,
            messageUI.recipient.firstName,
            messageUI.recipient.lastName,
            messageUI.recipient.email,
            messageUI.recipient.phone,
            when (messageUI.recipient.role) {
                // Only the staff and guardian labels are matched, so the student label and any
                // other resource id map to STUDENT.
                R.string.staff_type -> ParticipantType.STAFF
                R.string.guardian_type -> ParticipantType.GUARDIAN
                else -> ParticipantType.STUDENT
            }

        )
        // The message's recipient becomes the sender participant of the resulting ThreadMessage.
        return ThreadMessage(messageUI.id,messageUI.threadId,messageUI.date,participant,attachments = messageUI.attachments,content = messageUI.content,type = messageUI.type)
    }
    fun toRecipientUI(chatThreadParticipant: ThreadParticipant): RecipientUI {
        return RecipientUI(
            id = chatThreadParticipant.id,
            firstName = chatThreadParticipant.firstName,
            lastName = chatThreadParticipant.lastName,
            email = chatThreadParticipant.email,
            phone = chatThreadParticipant.phone,
            // Role label by the participant type's position
            role = when (chatThreadParticipant.participantType.ordinal) {
                // The mapping depends on enum declaration order. For example, ordinal 0 gives
                // staff and 2 gives guardian, while 1 or any higher ordinal gives student.
                // Reordering ParticipantType therefore changes the labels.
                0 -> R.string.staff_type
                2 -> R.string.guardian_type
                else -> R.string.student_type
            }
        )
    }
}
