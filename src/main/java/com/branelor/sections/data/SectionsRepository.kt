package com.branelor.sections.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.resource.Resource
import app.core.resource.resourceFlow
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import kotlinx.coroutines.flow.Flow

/** The shared section state: the current group, its sections and the current section. */
class SectionsRepository(private val api: SectionsApi) {

    var group = SectionGroup.SCHOOL_APP
        private set

    var sections: List<FormSection> = emptyList()
        private set

    private val current = MutableLiveData<FormSection>()

    /** Set again each time a section is picked, even the same one. */
    val section: LiveData<FormSection> = current

    fun loadGroup(group: SectionGroup): Flow<Resource<List<FormSection>>> = resourceFlow {
        api.sections(group).also {
            this.group = group
            sections = it
        }
    }

    fun select(section: FormSection) {
        current.value = section
    }
}
