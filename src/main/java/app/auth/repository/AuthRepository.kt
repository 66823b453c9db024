/*
 * Signs in and requests password resets through the auth API, saving a new token in the session.
 * It also keeps the last loaded user in a state flow that starts as an empty User.
 */
package app.auth.repository

import app.auth.models.User
import app.core.auth.session.Session
import app.core.resource.Resource
import app.core.resource.resourceFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AuthRepository(private val api: AuthApi, private val session: Session) {

    private val user = MutableStateFlow(User())
    val state: StateFlow<User> = user

    fun signIn(email: String, password: String): Flow<Resource<String>> = resourceFlow {
        // The token is saved to the session before the block returns it, so calls that follow can
        // read it.
        api.signIn(email, password).also { session.saveToken(it) }
    }

    fun requestPasswordReset(email: String): Flow<Resource<Unit>> = resourceFlow {
        api.requestPasswordReset(email)
    }

    /** The signed-in user, read again from the service for the session's token. */
    fun loadUser(): User = api.currentUser(session.requireToken()).also { user.value = it }
}
