package app.common.ui.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    /** Whether the holder's view is in the window (adapters that track it call mark*). */
    var isAttached = false
        private set

    fun markAttached() { isAttached = true }

    fun markDetached() { isAttached = false }
}
