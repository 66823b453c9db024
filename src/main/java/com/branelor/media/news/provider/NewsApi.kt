/*
 * Declares a synchronous fetch of news articles for a session token.
 */
package com.branelor.media.news.provider

import com.branelor.media.news.provider.domain.models.NewsArticle

interface NewsApi {
    fun news(token: String): List<NewsArticle>
}
