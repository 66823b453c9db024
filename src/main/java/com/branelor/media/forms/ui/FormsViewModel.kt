/*
 * Holds the form screen's state: the shared current section, the loaded form, a status and a
 * one-shot signal that the form was sent. sectionUrl collects the repository's form flow in
 * viewModelScope and keeps only a success in form and an error in status. submit collects the
 * submission flow, copies every emitted resource into status and fires submitted on success. Each
 * call launches its own collection; neither method cancels an earlier one.
 */
package com.branelor.media.forms.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.base.BaseViewModel
import app.core.resource.Resource
import com.branelor.media.forms.data.FormsRepository
import com.branelor.media.forms.data.remote.model.FormData
import com.branelor.sections.data.SectionsRepository
import com.branelor.sections.data.model.FormSection
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FormsViewModel(
    private val repository: FormsRepository,
    sectionsRepository: SectionsRepository
) : BaseViewModel() {

    /**
     * This is the repository's own LiveData, so each select there reaches observers here, even a
     * repeated pick of the same section.
     */
    val section: LiveData<FormSection> = sectionsRepository.section

    private val formData = MutableLiveData<FormData>()
    val form: LiveData<FormData> = formData

    /** The submission's status; a form that fails to load shows its error here too. */
    private val statusData = MutableLiveData<Resource<Unit>>()
    val status: LiveData<Resource<Unit>> = statusData

    private val submittedData = MutableLiveData<Unit>()
    val submitted: LiveData<Unit> = submittedData

    /** Loads the form at the section's [url]. */
    fun sectionUrl(url: String?) {
        repository.form(url).onEach {
            if (it is Resource.Success) formData.value = it.data
            // A load's loading and success states never reach status, so it shows only a failed
            // load and each stage of a submission.
            if (it is Resource.Error) statusData.value = Resource.Error(message = it.message)
        }.launchIn(viewModelScope)
    }

    fun submit(form: FormData, answers: Map<String, String>) {
        repository.submit(form.url, answers).onEach {
            statusData.value = it
            // Observers get a new Unit on each successful submission.
            if (it is Resource.Success) submittedData.value = Unit
        }.launchIn(viewModelScope)
    }
}
