/*
 * Navigation argument holder that carries the thread id for the members screen and is rebuilt from
 * a Bundle.
 */
package app.rooms.message_thread.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class MembersFragmentArgs(
    val threadId: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MembersFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = MembersFragmentArgs::class.java.classLoader
            // A missing key and a key holding null both throw IllegalArgumentException, each with
            // its own message.
            if (!bundle.containsKey("threadId")) {
                throw IllegalArgumentException("Required argument \"threadId\" is missing and does not have an android:defaultValue")
            } else {
                val threadId = bundle.getString("threadId")
                    ?: throw IllegalArgumentException("Argument \"threadId\" is marked as non-null but was passed a null value.")
                return MembersFragmentArgs(threadId)
            }
        }
    }

    override fun toString(): String {
        return "MessagesThreadMembersFragmentArgs(threadId=$threadId)"
    }
}
