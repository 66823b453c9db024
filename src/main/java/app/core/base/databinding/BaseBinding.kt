package app.core.base.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData

/**
 * What the data-binding compiler would generate for every binding: [bindViews] runs on each
 * rebind, and the LiveData that it reads through [observe] rebind it while a lifecycle owner is set.
 */
abstract class BaseBinding(root: View, liveDataCount: Int = 0) : ViewDataBinding(null, root, liveDataCount) {

    private var dirty = true

    init {
        setRootTag(root)
    }

    /** Sets the views from the bound variables. */
    protected open fun bindViews() {}

    /** Registers [liveData] in [slot] so that its changes rebind, and gives its value. */
    protected fun <T> observe(slot: Int, liveData: LiveData<T>?): T? {
        updateLiveDataRegistration(slot, liveData)
        return liveData?.value
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    override fun executeBindings() {
        dirty = false
        bindViews()
    }
}
