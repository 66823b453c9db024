/*
 * Returns the page items for a session token.
 */
package app.core.media.pages.data.repository

import app.core.media.pages.data.repository.remote.model.PageItem

interface PagesApi {
    fun pages(token: String): List<PageItem>
}
