/*
 * Binds the login screen to its view model. Text fields write their text into view model values,
 * buttons call its actions, and bindViews writes values back. Setting the view model attaches the
 * listeners and invalidates the binding. bindViews then observes the email, the reset email and
 * the social-login flag in slots 0 to 2.
 */
package app.core.auth.login.databinding

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import app.core.auth.login.viewmodel.LoginViewModel
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of login_fragment.xml. */
class LoginBinding(root: View) : BaseBinding(root, 3) {
    val cvLogin: View = root.findViewById(R.id.cvLogin)
    val cvForgotPassword: View = root.findViewById(R.id.cvForgotPassword)
    val etEmail: EditText = root.findViewById(R.id.etEmail)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val cbRememberMe: CheckBox = root.findViewById(R.id.cbRememberMe)
    val bSignIn: View = root.findViewById(R.id.bSignIn)
    val tvForgotPassword: View = root.findViewById(R.id.tvForgotPassword)
    val etForgotEmail: EditText = root.findViewById(R.id.etForgotEmail)
    val bSendReset: View = root.findViewById(R.id.bSendReset)
    val icBackButton: View = root.findViewById(R.id.icBackButton)
    val bSocialLogin: View = root.findViewById(R.id.bSocialLogin)
    val wvSocialLogin: WebView = root.findViewById(R.id.wvSocialLogin)

    var viewModel: LoginViewModel? = null
        set(value) {
            field = value
            // With a null view model nothing is attached, and listeners from an earlier view model
            // stay on the views.
            value?.let { vm ->
                etEmail.doAfterTextChanged { vm.email.value = it.toString() }
                etPassword.doAfterTextChanged { vm.password.value = it.toString() }
                etForgotEmail.doAfterTextChanged { vm.forgotEmail.value = it.toString() }
                bSignIn.setOnClickListener { vm.login() }
                tvForgotPassword.setOnClickListener { vm.openForgotPassword() }
                bSendReset.setOnClickListener { vm.sendPasswordReset() }
                icBackButton.setOnClickListener { vm.handleBack() }
                bSocialLogin.setOnClickListener { vm.socialLogin() }
            }
            invalidateAll()
        }

    override fun bindViews() {
        // With no view model, the views keep their current state.
        val vm = viewModel ?: return
        // Text is written only when it differs, so the watcher's own update does not reset the
        // field and its cursor. The password is never written back.
        observe(0, vm.email)?.let { if (etEmail.text.toString() != it) etEmail.setText(it) }
        observe(1, vm.forgotEmail)?.let { if (etForgotEmail.text.toString() != it) etForgotEmail.setText(it) }
        // The web view shows only when the flag is true; null hides it.
        wvSocialLogin.isVisible = observe(2, vm.showSocialLogin) == true
    }
}
