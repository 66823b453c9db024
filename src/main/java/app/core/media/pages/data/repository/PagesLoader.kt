/*
 * Exposes only the successful results of PagesRepository.pages as plain lists.
 */
package app.core.media.pages.data.repository

import app.core.media.pages.data.repository.remote.model.PageItem
import app.core.resource.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** The school's pages once they have loaded. */
class PagesLoader(repository: PagesRepository) {
    /**
     * Loading and Error are dropped, so a failed load emits nothing. The flow is cold, so each
     * collector runs its own request.
     */
    val pages: Flow<List<PageItem>> =
        repository.pages().filterIsInstance<Resource.Success<List<PageItem>>>().map { it.data }
}
