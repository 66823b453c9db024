/*
 * Backs the section menu. Sections are read straight from the repository on each access, and a tap
 * selects the section there before emitting a click event.
 */
package app.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.Event
import app.core.base.BaseViewModel
import com.branelor.sections.data.SectionsRepository
import com.branelor.sections.data.model.FormSection

class ClassSectionMenuViewModel(private val sectionsRepository: SectionsRepository) : BaseViewModel() {

    /** The current group's sections, as the server gave them. */
    val sections: List<FormSection> get() = sectionsRepository.sections

    private val click = MutableLiveData<Event<FormSection>>()
    /**
     * Observers get the read-only view; only this class can post.
     */
    val clickEvent: LiveData<Event<FormSection>> = click

    fun onSectionClick(section: FormSection) {
        sectionsRepository.select(section)
        click.value = Event(section)
    }
}
