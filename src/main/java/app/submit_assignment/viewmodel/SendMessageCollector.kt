/*
 * Takes the result of creating a chat thread and, once a thread exists, sends the submission body
 * into it as a message. SendMessageCoroutine creates the thread and collects its flow into this
 * class. emit runs inside the view model through run, so the fields it writes belong to
 * SubmitAssignmentViewModel.
 */
package app.submit_assignment.viewmodel

import app.base.Event
import app.rooms.message_thread.provider.MessageIdGenerator
import app.rooms.message_thread.provider.domain.models.ChatThread
import app.rooms.message_thread.provider.domain.models.MessageAttachment
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.core.resource.Resource
import app.utils.getISOFormatTimeZone
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class SendMessageCollector(private val coroutine: SendMessageCoroutine,
                           private val scope: CoroutineScope
): FlowCollector<Resource<ChatThread>> {

    /**
     * Only a Success that carries a thread leads to a message. A Success with null data and an
     * Error both call submitSuccess, and any other Resource state is ignored.
     */
    override suspend fun emit(value: Resource<ChatThread>) {
        coroutine.viewModel.run {
            when(value) {
                is Resource.Success -> {
                    value.data?.let { thread ->
                        draftMessage.value = thread.threadId
                        // The new thread is marked read for the current user before anything is
                        // sent into it.
                        messageThreadRepository.markThreadAsRead(thread.threadId, roomsInfo.userId)
                        // Suspends for one second between marking the thread read and sending. The
                        // flow's next value is not handled until this emit returns.
                        delay(1000L)
                        val messageId = MessageIdGenerator.generateMessageId()
                        // The Date from the Calendar carries no zone of its own.
                        // getISOFormatTimeZone decides what is written. The body goes into
                        // the message; its attachment carries the assignment.
                        messageThreadRepository.sendMessage(ThreadMessage(
                            messageId,
                            thread.threadId,
                            Calendar.getInstance(TimeZone.getTimeZone("UTC")).time.getISOFormatTimeZone(),
                            ThreadParticipant(
                                roomsInfo.userId,
                                roomsInfo.firstName,
                                roomsInfo.lastName,
                                roomsInfo.email, roomsInfo.phone,
                                roomsInfo.userType
                            ),
                            listOf(MessageAttachment(assignment.value.id)),
                            content = coroutine.body,
                            type = ThreadMessage.SENDING
                        ))
                        // Posts the same id the sent message carries, so observers can match the
                        // event to that message.
                        messageEvent.postValue(Resource(messageId))
                    } ?: submitSuccess()
                }
                is Resource.Error -> {
                    submitSuccess()
                }
                else -> Unit
            }
        }
    }

}
