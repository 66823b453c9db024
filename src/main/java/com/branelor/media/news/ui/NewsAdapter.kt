/*
 * Shows news items as rows with cover, title, author and time, and passes a tapped row's item to
 * onClick.
 */
package com.branelor.media.news.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.adapter.BaseListAdapter
import app.common.ui.adapter.KeyDiff
import com.branelor.hopewell.R
import com.branelor.media.news.ui.model.NewsUI
import com.bumptech.glide.Glide

class NewsAdapter(private val onClick: (NewsUI) -> Unit) : BaseListAdapter<NewsUI, NewsAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.ivNewsCover)
        val title: TextView = view.findViewById(R.id.tvNewsTitle)
        val author: TextView = view.findViewById(R.id.tvNewsAuthor)
        val time: TextView = view.findViewById(R.id.tvNewsTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.author.text = item.author
        holder.time.text = item.time_ago
        // A null or blank cover url hides the image view.
        holder.cover.isVisible = !item.cover_image.isNullOrBlank()
        Glide.with(holder.cover).load(item.cover_image).into(holder.cover)
        // The listener captures this bind's item, so a recycled holder reports the item it was
        // bound to last.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    companion object {
        /**
         * Items with the same id are treated as the same article when lists are diffed.
         */
        val DIFF_CALLBACK = KeyDiff<NewsUI> { it.id }
    }
}
