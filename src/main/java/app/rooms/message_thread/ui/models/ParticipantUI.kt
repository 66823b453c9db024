/*
 * A thread participant as lists show it. It is Serializable so it can be put in a Bundle, and only
 * id is required, with userId defaulting to it.
 */
package app.rooms.message_thread.ui.models

import androidx.annotation.StringRes
import androidx.databinding.ObservableBoolean
import com.branelor.hopewell.R
import java.io.Serializable

/**
 * isSelected is declared in the body, so equals, hashCode, toString and copy ignore it, and a copy
 * starts unselected.
 */
data class ParticipantUI(
    val id: String,
    val userId: String = id,
    val name: String = "",
    val profilePicUrl: String = "",
    val joinedDate: String = "",
    val isDeletedUser: Boolean = false,
    @StringRes val roleLabel: Int = R.string.student_type,
) : Serializable {
    /** Picked as a recipient. */
    val isSelected = ObservableBoolean()
}
