/*
 * A thread's id and participants, serializable so it can travel as an argument.
 */
package com.branelor.rooms.message_thread.ui.models

import app.rooms.message_thread.ui.models.ParticipantUI
import java.io.Serializable

/** A navigation argument of MessageThreadFragment. */
data class ThreadUI(val id: String, val participants: List<ParticipantUI>) : Serializable {
    /**
     * Joins the names with ", ", for example names A and B give "A, B"; no participants give an
     * empty string.
     */
    fun threadName() = participants.joinToString { it.name }
}
