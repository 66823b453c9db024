/*
 * Holds the login screen's fields and one-shot UI signals as LiveData for a view to read and
 * write. login and sendPasswordReset first emit the keyboard signal, validate their fields, then
 * collect a repository flow in viewModelScope. A successful sign-in stores or clears the
 * remembered email in the session's preferences. openForgotPassword and socialLogin each open a
 * panel and capture back. handleBack closes the topmost panel and recomputes whether back stays
 * captured.
 */
package app.core.auth.login.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.repository.AuthRepository
import app.core.auth.session.Session
import app.core.base.BaseViewModel
import app.core.resource.Resource
import com.branelor.hopewell.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LoginViewModel(
    val application: Application,
    private val authRepository: AuthRepository,
    val session: Session
) : BaseViewModel() {

    companion object {
        /**
         * Preferences key that rememberEmail writes; nothing in this class reads it back.
         */
        private const val REMEMBERED_EMAIL = "remembered_email"
    }

    val email = MutableLiveData("")
    val password = MutableLiveData("")
    val forgotEmail = MutableLiveData("")
    val rememberMe = MutableLiveData(false)

    /**
     * Must be set before socialLogin, which joins scheme and host into the web login URL.
     */
    var socialAuthHost = ""
    var socialAuthScheme = ""

    /**
     * Set to Unit at the start of every login and reset attempt, before validation, so it fires
     * even when the fields are blank.
     */
    private val keyboard = MutableLiveData<Unit?>()
    val keyboardEvent: LiveData<Unit?> = keyboard

    private val error = MutableLiveData<String>()
    val errorMessage: LiveData<String> = error

    /**
     * String resource ids; only a successful reset request sets one.
     */
    private val message = MutableLiveData<Int>()
    val messageResId: LiveData<Int> = message

    /** No value until the panel is first opened: the fragment animates on each value. */
    private val forgotPasswordShown = MutableLiveData<Boolean>()
    val showForgotPassword: LiveData<Boolean> = forgotPasswordShown

    /**
     * Starts false, unlike the forgot-password panel, so handleBack's checks treat it as closed
     * from the start.
     */
    private val socialLoginShown = MutableLiveData(false)
    val showSocialLogin: LiveData<Boolean> = socialLoginShown

    private val socialUrl = MutableLiveData<String>()
    val socialLoginUrl: LiveData<String> = socialUrl

    /**
     * Tracks whether any panel is open; handleBack keeps it in step.
     */
    private val backEnabled = MutableLiveData(false)
    val backPressEnabled: LiveData<Boolean> = backEnabled

    fun setEmail(value: String) {
        email.value = value
    }

    fun showError(text: String) {
        error.value = text
    }

    fun login() {
        keyboard.value = Unit
        val email = email.value.orEmpty().trim()
        val password = password.value.orEmpty()
        // A blank field stops here with a localized message, and no request is made.
        if (email.isEmpty() || password.isEmpty()) {
            showError(application.getString(R.string.empty_fields_error))
            return
        }
        // Loading is ignored, and an error without a message falls back to the generic text;
        // collection is cancelled when the view model is cleared.
        authRepository.signIn(email, password).onEach {
            when (it) {
                is Resource.Success -> rememberEmail(email)
                is Resource.Error -> showError(it.message ?: application.getString(R.string.login_error))
                is Resource.Loading -> Unit
            }
        }.launchIn(viewModelScope)
    }

    /**
     * rememberMe is read when the sign-in succeeds, not when it starts, and
     * SharedPreferences.apply writes in the background.
     */
    private fun rememberEmail(email: String) {
        session.storage.preferences.edit().apply {
            if (rememberMe.value == true) putString(REMEMBERED_EMAIL, email) else remove(REMEMBERED_EMAIL)
        }.apply()
    }

    fun openForgotPassword() {
        // Prefills the reset field with the login email as typed, untrimmed.
        forgotEmail.value = email.value
        forgotPasswordShown.value = true
        backEnabled.value = true
    }

    fun sendPasswordReset() {
        keyboard.value = Unit
        val email = forgotEmail.value.orEmpty().trim()
        if (email.isEmpty()) {
            showError(application.getString(R.string.empty_fields_error))
            return
        }
        authRepository.requestPasswordReset(email).onEach {
            when (it) {
                is Resource.Success -> {
                    message.value = R.string.reset_password_sent
                    // Closes the topmost panel, which is the forgot-password one unless the social
                    // view is also open.
                    handleBack()
                }
                is Resource.Error -> showError(it.message ?: application.getString(R.string.login_error))
                is Resource.Loading -> Unit
            }
        }.launchIn(viewModelScope)
    }

    fun socialLogin() {
        socialLoginShown.value = true
        backEnabled.value = true
        socialUrl.value = "$socialAuthScheme://$socialAuthHost/users/auth/social"
    }

    /** Closes the web view, else the forgot-password panel. */
    fun handleBack() {
        // The social view is checked first, so one back press closes only one panel; with both
        // open it takes two presses.
        if (socialLoginShown.value == true) {
            socialLoginShown.value = false
        } else if (forgotPasswordShown.value == true) {
            forgotPasswordShown.value = false
        }
        // Recomputed rather than set to false, so back stays captured while the other panel is
        // still open.
        backEnabled.value = socialLoginShown.value == true || forgotPasswordShown.value == true
    }
}
