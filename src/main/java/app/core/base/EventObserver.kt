/*
 * Calls the callback with what getContentIfNotHandled returns, and skips null events and null
 * results.
 */
package app.core.base

import androidx.lifecycle.Observer
import app.base.Event

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>?> {
    override fun onChanged(value: Event<T>?) {
        value?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
