/*
 * Starts loading the news when the model is created and keeps only successful results, dropping
 * loading and error states. openArticle navigates to the details screen.
 */
package com.branelor.media.news.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.core.base.BaseViewModel
import app.core.resource.Resource
import com.branelor.hopewell.R
import com.branelor.media.news.provider.NewsRepository
import com.branelor.media.news.ui.model.NewsUI
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NewsViewModel(repository: NewsRepository) : BaseViewModel() {

    private val newsList = MutableLiveData<List<NewsUI>>()
    val news: LiveData<List<NewsUI>> = newsList

    init {
        repository.news().onEach { if (it is Resource.Success) newsList.value = it.data }.launchIn(viewModelScope)
    }

    /**
     * The anonymous directions put the article in NewsDetailsFragmentArgs's bundle, so the details
     * screen can read it with fromBundle.
     */
    fun openArticle(article: NewsUI) = navigate(object : NavDirections {
        override val actionId = R.id.action_newsFragment_to_newsDetailsFragment
        override val arguments = NewsDetailsFragmentArgs(article).toBundle()
    })
}
