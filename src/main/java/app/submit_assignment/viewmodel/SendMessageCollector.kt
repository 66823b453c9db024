package app.submit_assignment.viewmodel

import app.common.Event
import app.data.messaging.threads.MessageIdFactory
import app.data.messaging.threads.remote.models.ChatThread
import app.data.messaging.threads.remote.models.MessageAttachment
import app.data.messaging.threads.remote.models.ThreadMessage
import app.data.messaging.threads.remote.models.ThreadParticipant
import app.network.Resource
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
     * A thread result sends the message. A success with no data and an error both end in
     * submitSuccess(). Other Resource states are ignored.
     */
    override suspend fun emit(value: Resource<ChatThread>) {
        coroutine.viewModel.run {
            when(value) {
                is Resource.Success -> {
                    value.data?.let { thread ->
                        draftMessage.value = thread.id
                        messageThreadRepository.markThreadAsRead(thread.id, roomsInfo.userId)
                        delay(1000L)
                        // The id is kept so the same value can be passed to messageEvent once the
                        // message is sent.
                        val messageId = MessageIdFactory.newId()
                        // The Date from the Calendar carries no zone of its own.
                        // getISOFormatTimeZone decides what is written. The body goes into both
                        // the attachment and the message body.
                        messageThreadRepository.sendMessage(ThreadMessage(
                            messageId,
                            thread.id,
                            Calendar.getInstance(TimeZone.getTimeZone("UTC")).time.getISOFormatTimeZone(),
                            ThreadParticipant(
                                roomsInfo.userId,
                                roomsInfo.firstName,
                                roomsInfo.lastName,
                                roomsInfo.avatarUrl,
                                roomsInfo.userType
                            ),
                            MessageAttachment(assignment.value.id, coroutine.body),
                            body = coroutine.body,
                            deliveryState = 1
                        ))
                        messageEvent.l(Event(messageId))
                    } ?: submitSuccess()
                }
                is Resource.Error -> {
                    submitSuccess()
                }
            }
        }
    }

}
