/*
 * Holds the view references of the news list and of the article dialog. Setting the dialog's
 * article rebinds its texts.
 */
package com.branelor.media.news.ui.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R
import com.branelor.media.news.ui.model.NewsUI

/** Binding of news_fragment.xml. */
class NewsFragmentBinding(root: View) : BaseBinding(root) {
    val rvNews: RecyclerView = root.findViewById(R.id.rvNews)
}

/** Binding of news_detail_dialog_fragment.xml: the article's title, author and time. */
class NewsDetailDialogBinding(root: View) : BaseBinding(root) {
    val nsvNewsDialog: NestedScrollView = root.findViewById(R.id.nsvNewsDialog)
    val ivNewsListItemCover: ImageView = root.findViewById(R.id.ivNewsListItemCover)
    val ivNewsAuthor: ImageView = root.findViewById(R.id.ivNewsAuthor)
    val llNewsDetails: View = root.findViewById(R.id.llNewsDetails)
    val wvNewsDialogFragment: WebView = root.findViewById(R.id.wvNewsDialogFragment)
    val tvNewsTitle: TextView = root.findViewById(R.id.tvNewsTitle)
    val tvNewsAuthor: TextView = root.findViewById(R.id.tvNewsAuthor)
    val tvNewsTime: TextView = root.findViewById(R.id.tvNewsTime)

    /**
     * Any assignment, null included, invalidates the binding so bindViews runs with the new value.
     */
    var newsArticle: NewsUI? = null
        set(value) {
            field = value
            invalidateAll()
        }

    /**
     * A null article clears all three texts; the images and the web view are not set here.
     */
    override fun bindViews() {
        tvNewsTitle.text = newsArticle?.title
        tvNewsAuthor.text = newsArticle?.author
        tvNewsTime.text = newsArticle?.time_ago
    }
}
