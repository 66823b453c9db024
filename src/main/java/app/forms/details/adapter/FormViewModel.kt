package app.forms.details.adapter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.Event
import app.core.base.BaseViewModel
import app.core.media.forms.data.FormsV2Repository
import app.core.media.forms.list.FormV2UI
import app.core.resource.Resource
import app.forms.details.adapter.models.QuestionUI
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** A position of the question list to scroll to. */
data class ScrollState(val position: Int)

class FormViewModel(private val repository: FormsV2Repository) : BaseViewModel() {

    var form: FormV2UI? = null

    private val questionsData = MutableLiveData<List<QuestionUI>>()
    /** The questions, holding the answers given so far. */
    val questions: LiveData<List<QuestionUI>> = questionsData

    private val questionsUpdatesData = MutableLiveData<List<QuestionUI>>()
    val questionsUpdates: LiveData<List<QuestionUI>> = questionsUpdatesData

    private val scrollEventData = MutableLiveData<Event<Int>>()
    /** A position to show once the questions are there. */
    val scrollEvent: LiveData<Event<Int>> = scrollEventData

    private val scrollEnabledData = MutableLiveData(true)
    val scrollEnabled: LiveData<Boolean> = scrollEnabledData

    private val scrollPositionData = MutableLiveData<Event<ScrollState>>()
    val scrollPosition: LiveData<Event<ScrollState>> = scrollPositionData

    private val requiredPendingData = MutableLiveData<Boolean>()
    /** True when a submit found a required question unanswered. */
    val requiredPendingState: LiveData<Boolean> = requiredPendingData

    private val submitResultData = MutableLiveData<Resource<Boolean>>()
    /** Data true once the answers were taken, false when they were refused. */
    val submitResult: LiveData<Resource<Boolean>> = submitResultData

    /** Loads the form's questions once; a view made again keeps the answers. */
    suspend fun loadForm(form: FormV2UI) {
        if (questionsData.value != null) return
        repository.questions(form.id).collect {
            if (it is Resource.Success) {
                questionsData.value = it.data
                questionsUpdatesData.value = it.data
                scrollEventData.value = Event(0)
            }
        }
    }

    fun updateQuestion(question: QuestionUI) {
        questionsData.value = questionsData.value?.map { if (it.id == question.id) question else it }
    }

    /** No scrolling between questions while a dropdown is open. */
    fun setRadioGroupHidden(hidden: Boolean) {
        scrollEnabledData.value = hidden
    }

    fun submit() {
        val list = questionsData.value ?: return
        val pending = list.indexOfFirst { it.required && !it.isAnswered() }
        requiredPendingData.value = pending >= 0
        if (pending >= 0) {
            scrollPositionData.value = Event(ScrollState(pending))
            return
        }
        repository.submit(checkNotNull(form).id, list).onEach {
            submitResultData.value = when (it) {
                is Resource.Success -> Resource.Success(true)
                is Resource.Error -> Resource.Error(false, it.message, it.exception)
                is Resource.Loading -> Resource.Loading()
            }
        }.launchIn(viewModelScope)
    }
}
