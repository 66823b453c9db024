/*
 * Describes one navigation action. actionId picks the action resource, and arguments carries
 * threadId under the key "threadId". Equality and hashing follow threadId.
 */
package app.rooms.message_thread.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.branelor.hopewell.R

data class ActionMessagesThreadToMembers(
    val threadId: String
) : NavDirections {
  override val arguments: Bundle
    get() {
      // Each read of arguments builds a new Bundle, so a caller can change the one it gets.
      val result = Bundle()
      result.putString("threadId", this.threadId)
      return result
    }

  override val actionId: Int
    get() = R.id.action_messages_thread_fragment_to_messages_thread_members_fragment

  override fun toString(): String =
    "ActionMessagesThreadFragmentToMessagesThreadMembersFragment(threadId=$threadId)"
}
