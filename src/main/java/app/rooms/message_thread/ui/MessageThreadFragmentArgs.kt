/*
 * Rebuilds the thread screen's arguments from a Bundle. thread is null when the key "thread" is
 * absent or holds null.
 */
package app.rooms.message_thread.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import java.io.Serializable

data class MessageThreadFragmentArgs(
    val thread: ThreadUI? = null
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MessageThreadFragmentArgs {
            // The app's class loader lets the Bundle unparcel ThreadUI when it reads the value.
            bundle.classLoader = MessageThreadFragmentArgs::class.java.classLoader
            val __thread : ThreadUI?
            if (bundle.containsKey("thread")) {
                // If ThreadUI were neither Parcelable nor Serializable, a present key would throw
                // UnsupportedOperationException. A stored value of another type fails the cast
                // with ClassCastException.
                if (Parcelable::class.java.isAssignableFrom(ThreadUI::class.java) ||
                        Serializable::class.java.isAssignableFrom(ThreadUI::class.java)) {
                    __thread = bundle.get("thread") as ThreadUI?
                } else {
                    throw UnsupportedOperationException(ThreadUI::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __thread = null
            }
            return MessageThreadFragmentArgs(__thread)
        }
    }
}
