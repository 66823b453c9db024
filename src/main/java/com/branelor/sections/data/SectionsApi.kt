/*
 * Declares a synchronous fetch of one group's menu sections.
 */
package com.branelor.sections.data

import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup

interface SectionsApi {
    fun sections(group: SectionGroup): List<FormSection>
}
