/*
 * Drives the thread screen. On creation it loads the user's room info, then the room's other
 * members as searchable recipients. Picking recipients updates the thread name and looks up an
 * existing thread. updateThreadUI swaps the shown thread, cancelling the previous message
 * collection before starting one for the new id. Sending creates the thread on the server first
 * when it has none. Failed messages raise a bottom-sheet event, and a resend re-queues the message
 * in the repository and publishes its id for delivery.
 */
package app.rooms.message_thread.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.Event
import app.core.base.BaseViewModel
import app.core.resource.Resource
import app.rooms.classes.repository.ClassesRepository
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import app.rooms.message_thread.ui.model.MessageUI
import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A thread (or a new one with recipients picked from the class) and its messages. */
class MessageThreadViewModel(
    val messagesThreadRepository: MessagesThreadRepository,
    private val roomsInfoRepository: RoomsInfoRepository,
    private val classesRepository: ClassesRepository,
) : BaseViewModel() {

    /** What the screen shows. */
    enum class ThreadState { NewThread, SearchingRecipients, ExistingThread }

    /** Whether the thread is on the server yet. */
    enum class ThreadStatus { NewThread, CreatingThread, ExistingThread }

    val mapper = ThreadMapper()
    /**
     * Read fresh on each access, so it is the empty default until loadRoomsInfo returns.
     */
    val roomsInfo get() = roomsInfoRepository.roomsInfo.value
    /**
     * avatarUrl and roomId are not carried into the participant.
     */
    val userInfo get() = roomsInfo.run { ThreadParticipant(userId, firstName, lastName, email, phone, userType) }

    val threadState = MutableLiveData(ThreadState.NewThread)
    val threadName = MutableLiveData<String?>()
    val threadStatusMutable = MutableStateFlow(ThreadStatus.NewThread)
    val threadStatus: StateFlow<ThreadStatus> = threadStatusMutable
    /**
     * Starts at false and tracks threadStatus for the ViewModel's lifetime. CreatingThread counts
     * as not existing.
     */
    val isExistingThread = threadStatus.map { it == ThreadStatus.ExistingThread }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val currentThread = MutableLiveData<ThreadUI?>()
    val thread: LiveData<ThreadUI?> = currentThread
    val isProcessing = MutableLiveData(false)
    val loadingState = MutableLiveData<Event<Boolean>>()
    val refreshTrigger = MutableSharedFlow<Boolean>()
    val navigateBack: LiveData<Unit> = MutableLiveData()

    /**
     * Empty until members load, so searches made earlier return nothing.
     */
    private var classMembers = listOf<ParticipantUI>()
    private val mutableRecipients = MutableLiveData<List<ParticipantUI>>(emptyList())
    val recipients: LiveData<List<ParticipantUI>> = mutableRecipients
    val selectedRecipients = MutableStateFlow<List<ParticipantUI>>(emptyList())

    private var messagesJob: Job? = null
    private val mutableMessages = MutableLiveData<List<MessageUI>>(emptyList())
    val messages: LiveData<List<MessageUI>> = mutableMessages

    /** The id of a message to deliver (MessageThreadWorker). */
    val messageIdLive = MutableLiveData<String>()
    val retryMessageId: LiveData<String> = messageIdLive
    val selectedMessage = MutableLiveData<Event<MessageUI>>()
    val messageFailedEvent = MutableLiveData<Resource<Boolean>?>()
    val sendError: LiveData<Resource<Boolean>?> = messageFailedEvent
    private val createThreadErrorMutable = MutableLiveData<Resource<Boolean>?>()
    val createThreadError: LiveData<Resource<Boolean>?> = createThreadErrorMutable

    init {
        viewModelScope.launch {
            // Waits for the load flow to finish, so roomsInfo.roomId is filled before members are
            // requested.
            roomsInfoRepository.loadRoomsInfo().last()
            messagesThreadRepository.roomMembers(roomsInfo.roomId).collect { resource ->
                if (resource is Resource.Success) classMembers = resource.data.filter { it.id != roomsInfo.userId }.map {
                    // firstName "A" and lastName "B" give the name "A B".
                    ParticipantUI(it.id, it.userId, "${it.firstName} ${it.lastName}", roleLabel = mapper.toRecipientUI(it).role)
                }
            }
        }
        viewModelScope.launch {
            // No recipients left: back to a new thread
            selectedRecipients.collect { if (it.isEmpty() && threadState.value != ThreadState.ExistingThread) updateThreadUI(ThreadUI("", emptyList())) }
        }
    }

    fun loadThread(thread: ThreadUI) = updateThreadUI(thread)

    /** Shows [thread] and its messages; one without an id is a new thread. */
    fun updateThreadUI(thread: ThreadUI) {
        currentThread.value = thread
        threadStatusMutable.value = if (thread.id.isEmpty()) ThreadStatus.NewThread else ThreadStatus.ExistingThread
        // The old collection is cancelled before clearing, so a late emission from the previous
        // thread can't overwrite the new one.
        messagesJob?.cancel()
        mutableMessages.value = emptyList()
        // A thread without an id stops here with no messages and no collection.
        if (thread.id.isEmpty()) return
        messagesJob = viewModelScope.launch {
            messagesThreadRepository.messages(thread.id).collect { resource ->
                if (resource is Resource.Success) mutableMessages.value = resource.data.map {
                    MessageUI(it.id, it.threadId, it.date, mapper.toRecipientUI(it.sender), it.attachments, it.content, it.type)
                }
            }
        }
    }

    fun searchRecipients(query: String) {
        // A blank query clears the results. Otherwise the query is trimmed and matched
        // case-insensitively against unselected members, so " an " matches "Dana".
        mutableRecipients.value = if (query.isBlank()) emptyList()
        else classMembers.filter { !it.isSelected.get() && it.name.contains(query.trim(), ignoreCase = true) }
    }

    fun clearRecipientSearch() {
        mutableRecipients.value = emptyList()
        // Only the searching state falls back to NewThread; other states stay as they are.
        if (threadState.value == ThreadState.SearchingRecipients) threadState.value = ThreadState.NewThread
    }

    fun selectRecipient(participant: ParticipantUI) {
        // Marking it selected hides it from later searchRecipients results.
        participant.isSelected.set(true)
        selectedRecipients.value += participant
        // The lookup runs concurrently with the rest of this method, so the name below updates
        // without waiting for it.
        viewModelScope.launch { findChatThread(this@MessageThreadViewModel, selectedRecipients.value.map { it.id }) }
        onRecipientsChanged()
    }

    /** The thread's name follows its recipients. */
    fun onRecipientsChanged() {
        // Recipients "A B" and "C D" give "A B, C D". No recipients give an empty name.
        threadName.value = selectedRecipients.value.joinToString { it.name }
    }

    suspend fun sendMessageCoroutine(text: String) = SendSocketMessageCoroutine(this, text)()

    /** Creates the thread on the server first when it has none. */
    suspend fun sendSocketMessageCoroutine(text: String) {
        if (threadStatus.value == ThreadStatus.NewThread) {
            // A new thread with no recipients returns without creating anything or sending.
            if (selectedRecipients.value.isEmpty()) return
            isProcessing.value = true
            val created = messagesThreadRepository.createThread(
                classesRepository.selectedClass.value.id, roomsInfo.roomId, selectedRecipients.value.map { it.id },
            ).last()
            isProcessing.value = false
            if (created !is Resource.Success) {
                // On failure the error is published and the text is not sent.
                createThreadErrorMutable.value = Resource.Error(true)
                return
            }
            updateThreadUI(mapper.toThreadUI(created.data))
            // Must follow updateThreadUI, which sets ExistingThread for any non-empty id.
            threadStatusMutable.value = ThreadStatus.CreatingThread
        }
        sendMessageCoroutine(text)
    }

    /** Only a failed message opens the bottom sheet. */
    fun selectMessage(message: MessageUI) {
        // Otherwise a message's first attachment opens it; a message without attachments does
        // nothing.
        if (message.isFailed) selectedMessage.value = Event(message)
        // a message carrying an assignment opens it
        else message.attachments.firstOrNull()?.let { navigate(MessageThreadDirections.actionMessagesThreadFragmentToSubmitAssignmentNavGraph(it.id)) }
    }

    fun resendMessage(message: MessageUI) {
        // The repository replaces any outbox entry with the same id and marks it sending, so a
        // resend doesn't duplicate it.
        messagesThreadRepository.sendMessage(mapper.toChatMessage(message))
        messageIdLive.value = message.id
    }

    /**
     * Removes the message from the outbox only.
     */
    fun deleteMessage(message: MessageUI) = messagesThreadRepository.deleteMessage(message.id)

    /** Banners already shown don't show again. */
    fun cleanUp() {
        // Nulling the events keeps re-subscribing observers from showing them again.
        messageFailedEvent.value = null
        createThreadErrorMutable.value = null
    }
}
