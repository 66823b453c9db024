/*
 * Wraps the pages call with the session token in resourceFlow: Loading, then Success or Error.
 */
package app.core.media.pages.data.repository

import app.core.auth.session.Session
import app.core.media.pages.data.repository.remote.model.PageItem
import app.core.resource.Resource
import app.core.resource.resourceFlow
import kotlinx.coroutines.flow.Flow

class PagesRepository(private val api: PagesApi, private val session: Session) {

    fun pages(): Flow<Resource<List<PageItem>>> = resourceFlow { api.pages(session.requireToken()) }
}
