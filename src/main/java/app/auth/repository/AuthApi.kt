package app.auth.repository

import app.auth.models.User

/** The sign-in service: a token for a user's email and password. */
interface AuthApi {
    /** Throws with the service's message when the email or password is wrong. */
    fun signIn(email: String, password: String): String

    fun requestPasswordReset(email: String)

    fun currentUser(token: String): User
}
