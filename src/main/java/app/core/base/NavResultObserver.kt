package app.core.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

/** Hands a result that a destination left in the back stack entry to [onResult], once. */
class NavResultObserver<T>(
    private val fragment: Fragment,
    private val onResult: (T) -> Unit,
    private val key: String
) : Observer<T> {
    override fun onChanged(value: T) {
        value ?: return
        onResult(value)
        fragment.findNavController().currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    }
}
