/*
 * Display models for an assignment, its own submission and the submitted content, nested in that
 * order, with values already formatted as strings. Every field has a default, so AssignmentUI() is
 * an empty assignment that requires a submission. Parts can be set with named arguments or with
 * copy.
 */
package com.branelor.app.submit_assignment

import app.core.attachments.storage.model.AttachmentEntity

/** The assignment as the screen shows it. */
data class AssignmentUI(
    val id: String = "", val type: String = "", val teacher: TeacherUI = TeacherUI(), val status: String = "",
    val title: String = "", val description: String = "", val labels: List<String> = listOf(),
    val attachments: List<AttachmentEntity> = listOf(), val links: List<String> = listOf(), val groupName: String = "",
    val points: String = "", val durationLabel: String = "", val duration: String = "", val dueAtFormat: String = "",
    val dueDate: String = "", val dueTime: String = "", val availability: String = "", val createdAtFormat: String = "",
    val createdDate: String = "", val createdTime: String = "", val sourcePost: String = "",
    val requiresSubmission: Boolean = true, val submission: SubmissionUI = SubmissionUI(),
)

/**
 * Times come both as one formatted string and as separate date and time strings; attempt starts at
 * 0.
 */
data class SubmissionUI(
    val id: String = "", val userId: String = "", val status: String = "", val dueStatus: String = "",
    val isGraded: Boolean = false, val isSubmitted: Boolean = false, val grade: String = "", val feedback: String = "",
    val points: String = "", val hiddenUntil: String = "", val turnedInAtFormat: String = "", val turnedInDate: String = "",
    val turnedInTime: String = "", val attempt: Int = 0, val content: ContentUI = ContentUI(), val score: String = "",
)

/**
 * These attachments belong to the submitted content, not to the assignment.
 */
data class ContentUI(
    val id: String = "", val response: String = "", val threadId: String = "", val senderId: String = "",
    val body: String = "", val htmlContent: String = "", val attachments: List<AttachmentEntity> = listOf(),
)
