/*
 * Key selectors for compareBy. byRole ranks staff_type -1, student_type 0 and any other label 1,
 * so staff sort first. byName then orders by name.
 */
package app.rooms.message_thread.ui

import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.hopewell.R

object ParticipantSelector {

    val byRole: (ParticipantUI) -> Comparable<*>? = {
        when (it.roleLabel) {
            R.string.staff_type -> -1
            R.string.student_type -> 0
            else -> 1
        }
    }

    val byName: (ParticipantUI) -> Comparable<*>? = { it.name }
}
