/*
 * Looks up the chat thread for the view model's room and current user with the given participants,
 * and feeds every result into a FindChatThreadCollector; the call suspends until the flow
 * completes.
 */
package app.rooms.message_thread.ui

import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import kotlinx.coroutines.CoroutineScope

class FindChatThreadCoroutine(
    private val viewModel: MessageThreadViewModel,
    private val threadParticipants: List<ThreadParticipant>,
) {


    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.messagesThreadRepository.findChatThread(
            viewModel.roomsInfo.roomId,
            viewModel.userInfo.id,
            threadParticipants
        )
            .collect(FindChatThreadCollector(viewModel, scope))
    }
}
