package app.core.resource

/** What a repository's flow emits: Loading, then Success or Error. */
sealed class Resource<out T>(open val data: T?) {
    data class Loading<out T>(override val data: T? = null) : Resource<T>(data)
    data class Success<out T>(override val data: T) : Resource<T>(data)
    data class Error<out T>(
        override val data: T? = null,
        val message: String? = null,
        val exception: Throwable? = null
    ) : Resource<T>(data)
}
