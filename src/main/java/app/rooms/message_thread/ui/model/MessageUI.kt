/*
 * UI models for a thread message and its sender, built from domain data. The sender's role is a
 * string resource id rather than text, and the failed flag is derived from the raw type.
 */
package app.rooms.message_thread.ui.model

import androidx.annotation.StringRes
import app.rooms.message_thread.provider.domain.models.MessageAttachment
import app.rooms.message_thread.provider.domain.models.ThreadMessage

data class RecipientUI(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    @StringRes val role: Int,
)

/** A message of the thread; [recipient] is its sender. */
data class MessageUI(
    val id: String,
    val threadId: String,
    val date: String,
    val recipient: RecipientUI,
    val attachments: List<MessageAttachment>,
    val content: String,
    val type: Int,
) {
    /**
     * Recomputed from type on each read; no separate failed state is stored.
     */
    val isFailed get() = type == ThreadMessage.FAILED
}
