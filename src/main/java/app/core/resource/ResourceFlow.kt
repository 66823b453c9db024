package app.core.resource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Loading, then Success with what [call] returns, or Error with the message of what it threw. */
fun <T> resourceFlow(call: suspend () -> T): Flow<Resource<T>> = flow {
    emit(Resource.Loading())
    val result = try {
        Resource.Success(call())
    } catch (e: Exception) {
        Resource.Error(message = e.message, exception = e)
    }
    emit(result)
}
