package app.rooms.message_thread.ui

import androidx.lifecycle.viewModelScope
import app.rooms.message_thread.provider.domain.models.ThreadParticipant

/** Looks up the thread of the signed-in user and these participants. */
suspend fun findChatThread(viewModel: MessageThreadViewModel, participantIds: List<String>) =
    FindChatThreadCoroutine(viewModel, participantIds.map { ThreadParticipant(it) })(viewModel.viewModelScope)
