/*
 * Carries one NewsUI as a navigation argument under the key newsArticle.
 */
package com.branelor.media.news.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.branelor.media.news.ui.model.NewsUI

/** The arguments of NewsDetailsDialogFragment: the article to show. */
data class NewsDetailsFragmentArgs(val newsArticle: NewsUI) : NavArgs {
    fun toBundle() = bundleOf("newsArticle" to newsArticle)

    companion object {
        // The key must match toBundle's; a bundle without an article fails at the non-null
        // assertion.
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle) = NewsDetailsFragmentArgs(bundle.getParcelable("newsArticle")!!)
    }
}
