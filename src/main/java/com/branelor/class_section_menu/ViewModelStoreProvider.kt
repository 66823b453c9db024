/*
 * Adapts an owner lambda into a store-producing function. The cast throws if the owner is not a
 * ViewModelStoreOwner.
 */
package com.branelor.class_section_menu

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
