/*
 * Factory methods that wrap each argument in its navigation action object. The private constructor
 * leaves only the companion functions for use.
 */
package app.rooms.message_thread.ui

import androidx.navigation.NavDirections

class MessageThreadDirections private constructor() {
  companion object {
    fun actionMessagesThreadFragmentToMessagesThreadMembersFragment(threadId: String):
        NavDirections = ActionMessagesThreadToMembers(threadId)

    fun actionMessagesThreadFragmentToSubmitAssignmentNavGraph(assignmentId: String):
        NavDirections = ActionThreadToSubmitAssignment(assignmentId)
  }
}
