package com.branelor.sections.data.model

/** A section of the menu; a form section carries the url of its form. */
data class FormSection(
    val id: Long,
    val title: String,
    val type: SectionType,
    val group: SectionGroup,
    val url: String? = null
)
