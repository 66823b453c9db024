/*
 * Feeds the forms list screen. The search text lives in query, and each new value makes switchMap
 * build a fresh paged list whose data source fetches pages for that text through
 * FormsV2Repository. FormsV2DataSource adapts the repository to TokenBaseListDataSource, reading
 * items, next token and total from each FormsV2Page. openForm navigates to the details screen with
 * the form packed into FormDetailsArgs.
 */
package app.core.media.forms.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.navigation.NavDirections
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.core.base.BaseViewModel
import app.core.features.forms.details.FormDetailsArgs
import app.core.media.forms.data.FormsV2Page
import app.core.media.forms.data.FormsV2Repository
import app.pagination.TokenBaseListDataSource
import com.branelor.hopewell.R

class FormsV2ViewModel(private val repository: FormsV2Repository) : BaseViewModel() {

    /**
     * Has an initial value, so pagingData builds its first list as soon as it is observed.
     */
    private val query = MutableLiveData("")

    /** The forms whose name contains the search text, a page at a time. */
    val pagingData: LiveData<PagedList<FormV2UI>> = query.switchMap { search ->
        val factory = object : DataSource.Factory<String, FormV2UI>() {
            // Each create() makes a new data source bound to this search text; after an
            // invalidation the builder asks the factory for another one with the same text.
            override fun create() = FormsV2DataSource(repository, search)
        }
        val config = PagedList.Config.Builder().setPageSize(TokenBaseListDataSource.PAGE_SIZE)
            .setEnablePlaceholders(false).build()
        LivePagedListBuilder(factory, config).build()
    }

    fun search(text: String) {
        // Equal text is skipped so switchMap does not rebuild the list and fetch again. For
        // example, submitting a query that onQueryTextChange has already set does nothing.
        if (query.value != text) query.value = text
    }

    fun openForm(form: FormV2UI) = navigate(object : NavDirections {
        override val actionId = R.id.action_formsV2ListFragment_to_formV2DetailsFragment
        override val arguments = FormDetailsArgs(form).toBundle()
    })
}

class FormsV2DataSource(private val repository: FormsV2Repository, private val search: String) :
    TokenBaseListDataSource<FormV2UI, FormsV2Page>() {
    override fun fetchPage(token: String, pageSize: Int) = repository.forms(token, pageSize, search)
    override fun toItems(item: FormsV2Page) = item.forms
    override fun getNextToken(item: FormsV2Page) = item.nextToken
    /**
     * Nothing is cached; the loaded items pass through unchanged.
     */
    override suspend fun cacheItems(items: List<FormV2UI>) = items
    override fun getTotalCount(item: FormsV2Page) = item.total
}
