package app.core.home.presentation.state

import com.branelor.sections.data.model.SectionType

/** A home-item event is the pick of a section; its type is the section's type. */
typealias HomeItemType = SectionType
