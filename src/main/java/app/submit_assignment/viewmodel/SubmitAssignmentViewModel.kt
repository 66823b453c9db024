/*
 * Holds the state of an assignment submission screen and routes its actions. Most state is a
 * mutable LiveData or StateFlow with a read-only LiveData view beside it, which observers read.
 * loadAssignment, submit and messageTeacher each pass this view model to SetAssignmentCoroutine,
 * SubmitFormCoroutine or SendMessageCoroutine and invoke it. submission holds the edited response.
 * It is compared with savedResponse, savedError and attachments to set canSubmit. A non-empty
 * draftMessage is saved when the view model is cleared.
 */
package app.submit_assignment.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.base.Event
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import com.branelor.app.submit_assignment.AssignmentUI
import com.branelor.hopewell.R
import app.core.base.BaseViewModel
import app.core.resource.Resource
import app.auth.models.User
import app.auth.repository.AuthRepository
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.classes.repository.ClassesRepository
import app.rooms.info.repository.RoomsInfoRepository
import app.assignments.repository.AssignmentsRepository
import app.submission.repository.SubmitAssignmentRepository
import app.attachments.repository.AttachmentRepository
import app.core.attachments.storage.model.AttachmentEntity as Attachment
import app.submit_assignment.submission.AssignmentSubmissionUI
import app.submit_assignment.submission.SavedSubmission
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SubmitAssignmentViewModel(
    val application: Application,
    val authRepository: AuthRepository,
    val submitAssignmentRepository: SubmitAssignmentRepository,
    val classesRepository: ClassesRepository,
    val messageThreadRepository: MessagesThreadRepository,
    private val roomsInfoRepository: RoomsInfoRepository,
    val mapper: SubmitAssignmentMapper,
    private val attachmentsRepository: AttachmentRepository,
    val assignmentsRepository: AssignmentsRepository
) : BaseViewModel() {
    /**
     * Read once at construction. A value set later in the repository is not picked up here.
     */
    val roomsInfo = roomsInfoRepository.roomsInfo.value

    val canSubmit = MutableLiveData<Boolean>()
    val canSubmitLiveData: LiveData<Boolean> = canSubmit

    val isSubmitting = MutableLiveData<Boolean>()
    val isSubmittingLiveData: LiveData<Boolean> = isSubmitting

    val selectedPosition = MutableLiveData<Int>()
    val selectedPositionLiveData: LiveData<Int> = selectedPosition

    val uploadProgress = MutableLiveData<Int>()
    val uploadProgressLiveData: LiveData<Int> = uploadProgress

    val attachmentCount = MutableLiveData<Int>()
    val attachmentCountLiveData: LiveData<Int> = attachmentCount

    val assignment: MutableStateFlow<AssignmentUI> =
        MutableStateFlow(AssignmentUI())

    /**
     * asLiveData collects the flow only while the LiveData has active observers. Until then its
     * value stays null.
     */
    val assignmentLiveData = assignment.asLiveData()

    val isAttaching = MutableLiveData<Boolean>()
    val isAttachingLiveData: LiveData<Boolean> = isAttaching


    val submitTitle: MutableStateFlow<String> =
        MutableStateFlow(application.getString(R.string.submit_assignment))

    val submitTitleLiveData = submitTitle.asLiveData()

    private val isExpanded = MutableLiveData<Boolean?>(false)
    val isExpandedLiveData: LiveData<Boolean?> = isExpanded

    private val status = MutableLiveData(SubmitStatus.Pending)
    val statusLiveData: LiveData<SubmitStatus> = status

    val event = MutableLiveData<SubmitButtonState>()
    val eventLiveData: LiveData<SubmitButtonState> = event

    val savedResponse = MutableLiveData<String>()
    val savedError = MutableLiveData<String>()

    val attachments: MutableStateFlow<List<Attachment>> =
        MutableStateFlow(listOf())

    val attachmentsLiveData = attachments.asLiveData()

    var submission: AssignmentSubmissionUI = AssignmentSubmissionUI()

    val savedSubmission = MutableLiveData<SavedSubmission>()


    val submitEvent = MutableLiveData<Resource<Boolean>>()
    val submitEventLiveData: LiveData<Resource<Boolean>> = submitEvent

    val messageEvent = MutableLiveData<Resource<String>>()
    val messageEventLiveData: LiveData<Resource<String>> = messageEvent

    val isSaving: MutableLiveData<Boolean> = MutableLiveData(false)
    val isSavingLiveData: LiveData<Boolean> = isSaving

    val userLiveData: LiveData<User> = authRepository.state.asLiveData()

    private val selectedIndex: MutableLiveData<Int> = MutableLiveData(-1)
    val selectedIndexLiveData: LiveData<Int> = selectedIndex

    val draftMessage: MutableStateFlow<String> =
        MutableStateFlow("")


    // Submitting is only disabled while nothing differs from the saved state
    fun updateCanSubmit() {
        // A null saved value counts as empty. Example: response "a" with savedResponse null
        // compares "a" to "", so canSubmit is true. Any non-empty savedError also makes it true.
        canSubmit.value = !(submission.response == (savedResponse.value ?: "")
                && "" == (savedError.value ?: "")
                && submission.attachments == (attachmentsLiveData.value ?: listOf<Attachment>()))

    }

    fun toggleExpanded() {
        // A null value stays null, and false and true swap.
        isExpanded.value = isExpanded.value?.not()
    }

    fun addAttachment(attachment: Attachment) {
        // A new list is assigned because the StateFlow emits only when its value changes. Changing
        // the old list in place would notify no one.
        val newAttachments = attachments.value.toMutableList()
        newAttachments.add(attachment)
        attachments.value = newAttachments
    }

    fun submitSuccess() {
        // postValue makes this callable from any thread. Observers see both values later, on the
        // main thread.
        isSaving.postValue(false)
        submitEvent.postValue(Resource(data = true))
    }

    override fun onCleared() {
        // An empty draft becomes null and is not saved.
        draftMessage.value
            .ifEmpty { null }
            ?.let {
                messageThreadRepository.saveDraft(
                    draft = it
                )
            }
    }

    val responseText = MutableLiveData("")
    val hideKeyboardLiveData = MutableLiveData<Unit>()
    val errorLiveData = MutableLiveData<Event<Boolean>>()
    val isAssignmentSubmitted = MutableLiveData<Boolean>()

    /**
     * Only true changes event. Setting false leaves the button state as it is.
     */
    init {
        // already submitted: the button offers resubmitting
        isAssignmentSubmitted.observeForever { if (it) event.value = SubmitButtonState.RE_SUBMIT }
    }

    /**
     * Suspends in the caller's scope until the SetAssignmentCoroutine built from this view model
     * finishes.
     */
    suspend fun loadAssignment(assignmentId: String) = SetAssignmentCoroutine(this, assignmentId)()

    /** Submits, or marks the assignment done. */
    fun submit() {
        // Setting value directly needs the main thread, and the keyboard signal goes out before
        // the submit coroutine starts.
        hideKeyboardLiveData.value = Unit
        // submit returns at once. Results arrive later through the LiveData fields that the
        // coroutine updates.
        viewModelScope.launch { SubmitFormCoroutine(this@SubmitAssignmentViewModel)() }
    }

    /**
     * The launched coroutine's own scope is handed to SendMessageCoroutine, and the returned Job
     * lets the caller wait or cancel.
     */
    fun messageTeacher(body: String) = viewModelScope.launch { SendMessageCoroutine(body, this@SubmitAssignmentViewModel)(this) }

    /** After the worker ran: a message left undelivered shows the error banner. */
    fun loadMessage(id: String?) = viewModelScope.launch {
        // Waits past Loading emissions, takes the first other resource and treats its null data as
        // an empty list.
        val messages = messageThreadRepository.messages(draftMessage.value).first { it !is Resource.Loading }.data.orEmpty()
        if (messages.any { it.id == id && it.type == ThreadMessage.FAILED }) errorLiveData.value = Event(true)
    }

    /** Unsaved changes: canSubmit asks before leaving. */
    fun onBackPressed() {
        // Copies the typed text into submission first, so the comparison uses the latest response.
        submission.response = responseText.value.orEmpty()
        updateCanSubmit()
    }

    fun removeAttachment(attachment: Attachment) {
        // Removes the first equal attachment and assigns a new list. An attachment that is not
        // present leaves an equal list, and the StateFlow does not emit.
        attachments.value -= attachment
    }
}
