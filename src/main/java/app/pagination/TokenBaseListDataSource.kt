package app.pagination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.core.resource.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Pages through a list by opaque string tokens. Subclasses supply fetching, mapping, caching, the
 * next token and the total count, while this class drives the paging callbacks and publishes each
 * load's status as a Resource through LiveData.
 */
abstract class TokenBaseListDataSource<ListItem, DomainType>() :
    PageKeyedDataSource<String, ListItem>() {

    companion object {
        /**
         * Page size for the initial load only; loadAfter uses the size the paging library
         * requests.
         */
        const val PAGE_SIZE = 20
    }

    private var retryCallback: (() -> Any)? = null

    /**
     * Parent of every coroutine launched here, so cancelling the scope stops them all together.
     */
    private val job: Job = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Gets the status of every load, initial and later; postValue is used because updates arrive
     * from background threads.
     */
    private val mutableResult = MutableLiveData<Resource<Any>>()
    /**
     * Gets the status of the initial load only.
     */
    private val mutableInitResult = MutableLiveData<Resource<Any>>()

    val result: LiveData<Resource<Any>> = mutableResult
    val initResult: LiveData<Resource<Any>> = mutableInitResult

    /**
     * Each emission (Loading, Success or Error) is handled in the order the flow produces it.
     */
    abstract fun fetchPage(token: String, pageSize: Int): Flow<Resource<DomainType>>
    abstract fun toItems(item: DomainType): List<ListItem>
    abstract fun getNextToken(item: DomainType): String
    /**
     * Whatever this returns, rather than the raw mapped items, is handed to the paging callbacks.
     */
    abstract suspend fun cacheItems(items: List<ListItem>): List<ListItem>
    abstract fun getTotalCount(item: DomainType): Int

    /**
     * Cancels in-flight fetches so no callback runs after invalidation; a cancelled scope cannot
     * launch again, so a new instance is needed to load further.
     */
    override fun invalidate() {
        super.invalidate()
        scope.cancel()
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, ListItem>) {
    }

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, ListItem>,
    ) {
        // An empty token asks for the first page.
        val nextToken = ""
        scope.launch(Dispatchers.IO) {
            fetchPage(nextToken, PAGE_SIZE).collect { resource ->
                when (resource) {
                    is Resource.Success -> {
                        // Success must carry data; a null throws a NullPointerException inside the
                        // coroutine.
                        val item = resource.data!!
                        val items = cacheItems(toItems(item))
                        // When the first page maps to no items, onResult is not called, though
                        // success is still posted below.
                        if (items.isNotEmpty()) {
                            val totalCount = getTotalCount(item)
                            // A blank token means there is no further page
                            val next = getNextToken(item).takeIf { it.isNotBlank() }
                            // Position 0 plus the total lets paging place placeholders; the
                            // previous key is null. Example: 20 items, total 45, token "abc" gives
                            // 25 placeholders after, and the next load is keyed "abc".
                            callback.onResult(
                                items,
                                0,
                                totalCount,
                                null,
                                next
                            )
                        }
                        // The Any() payload carries nothing; observers read only the status.
                        val result = Resource.Success(Any())
                        mutableResult.postValue(result)
                        mutableInitResult.postValue(result)
                    }
                    is Resource.Error -> {
                        retryCallback = {
                            loadInitial(params, callback)
                        }
                        val result = Resource.Error(
                            data = Any(),
                            message = resource.message,
                            exception = resource.exception
                        )
                        mutableResult.postValue(result)
                        mutableInitResult.postValue(result)
                    }
                    is Resource.Loading -> {
                        val result = Resource.Loading(Any())
                        mutableResult.postValue(result)
                        mutableInitResult.postValue(result)
                    }
                }
            }
        }
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, ListItem>) {
        scope.launch(Dispatchers.IO) {
            // The key is the next token passed to onResult by the previous load.
            fetchPage(params.key, params.requestedLoadSize).collect { resource ->
                when (resource) {
                    is Resource.Success -> {
                        retryCallback = null
                        val item = resource.data!!
                        val items = cacheItems(toItems(item))
                        // A blank token means there is no further page
                        val next = getNextToken(item).takeIf { it.isNotBlank() }
                        // A null next key tells paging there is nothing after this page, so
                        // loadAfter is not called again.
                        callback.onResult(items, next)
                        mutableResult.postValue(Resource.Success(data = Any()))
                    }
                    is Resource.Error -> {
                        retryCallback = {
                            loadAfter(params, callback)
                        }
                        mutableResult.postValue(
                            Resource.Error(
                                data = Any(),
                                message = resource.message,
                                exception = resource.exception
                            )
                        )
                    }
                    is Resource.Loading -> {
                        mutableResult.postValue(Resource.Loading(data = Any()))
                    }
                }
            }
        }
    }

}
