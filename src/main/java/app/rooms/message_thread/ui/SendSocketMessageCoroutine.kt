package app.rooms.message_thread.ui

import app.rooms.message_thread.provider.MessageIdGenerator
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.utils.getISOFormatTimeZone
import java.util.Calendar
import java.util.TimeZone

/**
 * This class represents a coroutine that handles the sending of a message to a thread.
 *
 * @param viewModel The view model associated with the thread messages.
 * @param message The message to be sent.
 */
class SendSocketMessageCoroutine(
    private val viewModel: MessageThreadViewModel,
    private val message: String,
) {
    /**
     * This function sends a message to a thread.
     *
     * It first checks the status of the thread. If the thread is being created, it changes the
     * status to an existing thread and sets the thread name from the current thread.
     *
     * Then it generates a new message with a new id, thread id, date in UTC format, and the
     * sender's information. Finally, it sends the message to the message thread repository and sets
     * the new message id in the view model.
     */
    suspend operator fun invoke() {
        // Check the status of the thread. If it's being created...
        if (viewModel.threadStatus.value == MessageThreadViewModel.ThreadStatus.CreatingThread) {
            // ...change its status to an existing thread...
            viewModel.threadStatusMutable.value = MessageThreadViewModel.ThreadStatus.ExistingThread
            // ...and set the thread name from the current thread.
            viewModel.threadName.value = viewModel.currentThread.value?.threadName()
        }
        // Generate a new message with a new id...
        val newMessageId: String = MessageIdGenerator.generateMessageId()
        // ...with its thread id...
        val threadId: String = viewModel.currentThread.value?.id ?: ""
        // ...with the date in UTC format...
        val date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time.getISOFormatTimeZone()
        // ...and with the sender's information.
        val sender = ThreadParticipant(
            viewModel.userInfo.userId,
            viewModel.userInfo.firstName,
            viewModel.userInfo.lastName,
            viewModel.userInfo.email,
            viewModel.userInfo.phone
        )
        // Send the message to the message thread repository...
        viewModel.messagesThreadRepository.sendMessage(
            ThreadMessage(newMessageId, threadId, date, sender, content = message, type = ThreadMessage.SENDING)
        )
        // ...and set the new message id in the view model.
        viewModel.messageIdLive.value = newMessageId
    }
}
