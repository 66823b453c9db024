package app.core.resource

/** What a repository's flow emits: Loading, then Success or Error. */
sealed class Resource<out T>(open val data: T?) {
    data class Loading<out T>(override val data: T? = null) : Resource<T>(data)
    data class Success<out T>(override val data: T) : Resource<T>(data)
    data class Error<out T>(
        override val data: T? = null,
        val message: String? = null,
        val exception: Throwable? = null,
        val code: Int = 0
    ) : Resource<T>(data)

    companion object {
        /** `Resource(data)`: a Success. */
        operator fun <T> invoke(data: T): Resource<T> = Success(data)
    }
}
