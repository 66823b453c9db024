/*
 * Describes one navigation action. actionId picks the action resource, and arguments carries
 * assignmentId under the key "assignmentId". Equality follows assignmentId.
 */
package app.rooms.message_thread.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.branelor.hopewell.R

data class ActionThreadToSubmitAssignment(
    val assignmentId: String
) : NavDirections {
  override val arguments: Bundle
    get() {
      // Each read of arguments builds a new Bundle, so a caller can change the one it gets.
      val result = Bundle()
      result.putString("assignmentId", this.assignmentId)
      return result
    }

  override val actionId: Int
    get() = R.id.action_threadFragment_to_submit_assignment_nav_graph

  override fun toString(): String =
    "ActionThreadFragmentToSubmitAssignmentNavGraph(assignmentId=$assignmentId)"
}
