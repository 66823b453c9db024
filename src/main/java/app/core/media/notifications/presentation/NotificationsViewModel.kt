/*
 * Holds the notifications screen's state: the last loaded list, the latest load status and the
 * home item event from SectionsRepository.
 */
package app.core.media.notifications.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.base.BaseViewModel
import app.core.media.notifications.data.NotificationsRepository
import app.core.resource.Resource
import com.branelor.sections.data.SectionsRepository
import com.branelor.sections.data.model.FormSection
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NotificationsViewModel(
    private val repository: NotificationsRepository,
    sectionsRepository: SectionsRepository
) : BaseViewModel() {

    private val notificationList = MutableLiveData<List<NotificationUI>>()
    val notifications: LiveData<List<NotificationUI>> = notificationList

    private val statusData = MutableLiveData<Resource<List<NotificationUI>>>()
    val status: LiveData<Resource<List<NotificationUI>>> = statusData

    val homeItemEvent: LiveData<FormSection> = sectionsRepository.section

    /**
     * Each call starts a new collection in viewModelScope, which ends when the view model is
     * cleared. The list changes only on Success, so during Loading or after an Error the previous
     * list stays shown, while status receives every Resource.
     */
    fun refresh() {
        repository.notifications().onEach {
            if (it is Resource.Success) notificationList.value = it.data
            statusData.value = it
        }.launchIn(viewModelScope)
    }
}
