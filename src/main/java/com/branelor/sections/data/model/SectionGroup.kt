/*
 * The two groups whose sections SectionsRepository loads.
 */
package com.branelor.sections.data.model

enum class SectionGroup { SCHOOL_APP, ROOMS }
