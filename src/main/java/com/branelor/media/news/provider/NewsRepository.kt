/*
 * Maps the API's articles into NewsUI items inside a Resource flow, using the session's required
 * token.
 */
package com.branelor.media.news.provider

import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import com.branelor.media.news.ui.model.NewsUI
import kotlinx.coroutines.flow.Flow

class NewsRepository(private val api: NewsApi, private val session: Session) {

    fun news(): Flow<Resource<List<NewsUI>>> = resourceFlow {
        // Missing title, time, author and gallery become empty values, so these UI fields are
        // never null; content and the links stay nullable.
        api.news(session.requireToken()).map {
            NewsUI(
                it.id, it.title.orEmpty(), it.content, it.time_ago.orEmpty(), it.author.orEmpty(),
                it.author_avatar, it.cover_image, it.link, it.gallery_images.orEmpty()
            )
        }
    }
}
