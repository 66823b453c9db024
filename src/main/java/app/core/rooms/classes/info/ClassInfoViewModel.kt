/*
 * Exposes the selected class as LiveData. Its init starts the class load in viewModelScope, once
 * per view model, and clearing the view model cancels it.
 */
package app.core.rooms.classes.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.core.base.BaseViewModel
import app.rooms.classes.models.SchoolClass
import app.rooms.classes.repository.ClassesRepository
import kotlinx.coroutines.flow.launchIn

class ClassInfoViewModel(repository: ClassesRepository) : BaseViewModel() {

    val classInfo: LiveData<SchoolClass> = repository.selectedClass.asLiveData()

    init {
        repository.loadClass().launchIn(viewModelScope)
    }
}
