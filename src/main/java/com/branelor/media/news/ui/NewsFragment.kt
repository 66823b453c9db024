/*
 * Lists the news and opens an article's details on tap; the view model comes from the base
 * fragment's factory.
 */
package com.branelor.media.news.ui

import androidx.fragment.app.viewModels
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import com.branelor.hopewell.R
import com.branelor.media.news.ui.databinding.NewsFragmentBinding

/** The School app's news: a tap opens the article's details. */
class NewsFragment : BaseFragment<NewsFragmentBinding>() {
    private val viewModel: NewsViewModel by viewModels { getViewModelFactory() }

    override fun getLayoutId() = R.layout.news_fragment

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun setupViews() {
        val adapter = NewsAdapter(viewModel::openArticle)
        binding.rvNews.adapter = adapter
        // Each list the model posts replaces the adapter's list; a failed load posts nothing, so
        // the old list stays.
        viewModel.news.observe(viewLifecycleOwner, adapter::submitList)
    }
}
