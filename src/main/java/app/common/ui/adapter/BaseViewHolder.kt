package app.common.ui.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(open val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
