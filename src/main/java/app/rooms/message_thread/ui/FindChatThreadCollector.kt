/*
 * Receives the results of a chat thread lookup and pushes them into the view model. A successful
 * result with a thread is mapped to its UI form and published. A success without data sets the
 * loading event, and so do errors other than the not-found case.
 */
package app.rooms.message_thread.ui

import app.base.Event
import app.core.resource.Resource
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.message_thread.provider.domain.models.ChatThread
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class FindChatThreadCollector(
    private val viewModel: MessageThreadViewModel,
    private val scope: CoroutineScope
) : FlowCollector<Resource<ChatThread>> {

    override suspend fun emit(value: Resource<ChatThread>) {

        if (value is Resource.Success) {
            value.data?.let {
                viewModel.updateThreadUI(viewModel.mapper.toThreadUI(it))
            } ?: run {
                // A success whose data is null takes the same path as an unrecognised error code.
                viewModel.loadingState.value = Event(true)
            }
        }


        // THREAD_NOT_FOUND requests a refresh and shows an empty thread with no participants; any
        // other error code sets the loading event.
        if (value is Resource.Error) {
            when (value.code) {
                MessagesThreadRepository.THREAD_NOT_FOUND -> {
                    // The refresh request is emitted before the placeholder thread, with an empty
                    // id, is published.
                    viewModel.refreshTrigger.emit(true)
                    viewModel.updateThreadUI(
                        ThreadUI("", emptyList())
                    )
                }
                else -> viewModel.loadingState.value = Event(true)
            }
        }
    }


}
