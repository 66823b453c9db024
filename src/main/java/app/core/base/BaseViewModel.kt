/*
 * Gives every screen's view model a navigation channel that BaseFragment observes and executes.
 */
package app.core.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import app.base.Event

abstract class BaseViewModel : ViewModel() {

    /**
     * Wrapped in Event so that a value re-delivered to a new observer is not acted on twice.
     */
    private val _navigation = MutableLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    /** The fragment that shows this view model follows it (BaseFragment). */
    fun navigate(directions: NavDirections) {
        // setValue must run on the main thread.
        _navigation.value = Event(directions)
    }
}
