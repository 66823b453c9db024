package app.core.auth.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The signed-in user's token (kept for this run of the app) and the app's preferences. */
class Session(val storage: Storage) {

    private val tokenData = MutableLiveData<String?>(null)
    val token: LiveData<String?> = tokenData

    fun saveToken(token: String) {
        tokenData.value = token
    }

    fun requireToken(): String = checkNotNull(tokenData.value) { "not signed in" }
}
