/*
 * The kinds of menu section held in FormSection.type.
 */
package com.branelor.sections.data.model

enum class SectionType {
    NOTIFICATIONS, NEWS, ATHLETICS, FORMS, FORMS_V2, PAGES, CLASS_INFO, DOCUMENTS, MESSAGES
}
