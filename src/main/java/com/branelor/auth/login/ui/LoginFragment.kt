/*
 * Runs two sign-in paths: an email form that slides aside for a forgot-password card, and a
 * WebView that signs in through an OAuth authorize page. setupViews binds LoginViewModel LiveData
 * to view effects: hiding the keyboard, notifications, the slide animation and enabling back
 * handling. When socialLoginUrl emits, session cookies are cleared, the URL is handed to
 * SocialLoginWebViewClient, and the authorize page is loaded. The client swaps the provider's
 * sign-in page for that URL and cancels the callback redirect. After each page load it looks for
 * the token cookie; if found, it saves the token to the session and calls handleBack.
 */
package com.branelor.auth.login.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.core.auth.login.databinding.LoginBinding
import app.core.auth.login.viewmodel.LoginViewModel
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.utils.hideKeyboard
import app.utils.showNotification
import com.branelor.hopewell.R
import java.net.URLDecoder

class LoginFragment : BaseFragment<LoginBinding>() {

    override fun getLayoutId() = R.layout.login_fragment

    override fun getBaseViewModel(): BaseViewModel = viewModel

    private val viewModel by viewModels<LoginViewModel> { getViewModelFactory() }

    companion object {
        /**
         * Resting translation for whichever card is shown.
         */
        private const val ZERO = 0
        /**
         * Preferences key whose value prefills the email field.
         */
        private const val REMEMBERED_EMAIL = "remembered_email"
        private const val MOBILE_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.105 Mobile Safari/537.36"
        private const val LOGIN_URL = "https://id.portal.example/users/sign_in"
        private const val REDIRECT_URI = "https://develop.portal.example/auth/oidc/callback"
        private const val AUTHORIZE_URL =
            "https://id.portal.example/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=https://develop.portal.example/auth/oidc/callback&response_type=id_token&scope=openid"
        private const val REDIRECT_COOKIE = "auth._token.branelor"
    }

    override fun bindViewModel() {
        binding.viewModel = viewModel
    }

    override fun setupViews() {
        // Posting waits for layout so root.width is measured; run earlier, width would be 0 and
        // the forgot-password card would not start off-screen to the right.
        binding.root.post {
            with(binding) {
                cvForgotPassword.translationX = root.width.toFloat()
                cvForgotPassword.visibility = View.VISIBLE
            }
        }
        binding.etEmail.setText(
            viewModel.session.storage.preferences.getString(
                REMEMBERED_EMAIL,
                ""
            ) ?: ""
        )
        binding.cbRememberMe.setOnCheckedChangeListener { _, isChecked ->
            viewModel.rememberMe.value = isChecked
        }
        viewModel.socialAuthHost = getString(R.string.social_auth_host)
        viewModel.socialAuthScheme = getString(R.string.social_auth_scheme)

        viewModel.keyboardEvent.observe(viewLifecycleOwner) {
            it?.also { binding.root.hideKeyboard() }
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            binding.root.showNotification(it, true)
        }
        viewModel.messageResId.observe(viewLifecycleOwner) {
            binding.root.showNotification(it)
        }
        // With a root width of 1080, true moves the forgot-password card from 1080 to 0 and the
        // login card from 0 to -1080, while false reverses both; the back icon shows only while
        // the forgot-password card is shown.
        viewModel.showForgotPassword.observe(viewLifecycleOwner) {
            val width = binding.root.width.toFloat()
            val animatorSet = AnimatorSet()
            val forgotPasswordTransition = ObjectAnimator.ofFloat(
                binding.cvForgotPassword,
                View.TRANSLATION_X,
                if (it) {
                    ZERO.toFloat()
                } else {
                    width
                }
            )
            val loginTransition = ObjectAnimator.ofFloat(
                binding.cvLogin,
                View.TRANSLATION_X,
                if (it) {
                    -width
                } else {
                    ZERO.toFloat()
                }
            )
            animatorSet.duration = 250L
            animatorSet.interpolator = FastOutSlowInInterpolator()
            animatorSet.playTogether(forgotPasswordTransition, loginTransition)
            animatorSet.start()
            binding.icBackButton.visibility = if (it) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Sets the WebView for the provider's pages: JavaScript on, pinch zoom without on-screen
        // buttons, a wide viewport scaled to fit, and a mobile user agent.
        binding.wvSocialLogin.settings.javaScriptEnabled = true
        binding.wvSocialLogin.settings.builtInZoomControls = true
        binding.wvSocialLogin.settings.displayZoomControls = false
        binding.wvSocialLogin.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        binding.wvSocialLogin.settings.loadWithOverviewMode = true
        binding.wvSocialLogin.settings.useWideViewPort = true
        binding.wvSocialLogin.settings.userAgentString = MOBILE_USER_AGENT
        // Cookies, third-party ones included, must be accepted for this WebView, because
        // onPageFinished reads the token only from the cookie store.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.wvSocialLogin, true)
        binding.wvSocialLogin.webViewClient = webClient
        viewModel.socialLoginUrl.observe(viewLifecycleOwner) { url ->
            CookieManager.getInstance().removeSessionCookies { }
            // socialLoginUrl is set before loadUrl because the client reads it once the authorize
            // flow requests the sign-in page.
            webClient.socialLoginUrl = url
            binding.wvSocialLogin.loadUrl(AUTHORIZE_URL)
        }

        // The callback starts disabled and follows backPressEnabled; while it is disabled, back
        // presses go to the activity's other handlers.
        viewModel.backPressEnabled.observe(viewLifecycleOwner) {
            backPressedCallback.isEnabled = it
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
    }

    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewModel.handleBack()
        }
    }

    /**
     * Built on first use in setupViews; the WebView and the socialLoginUrl observer share this
     * single instance.
     */
    private val webClient by lazy {
        SocialLoginWebViewClient(viewModel)
    }

    class SocialLoginWebViewClient(private val viewModel: LoginViewModel) : WebViewClient() {
        /**
         * Read when LOGIN_URL is requested; accessing it before the observer assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var socialLoginUrl: String

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.also { requestedUrl ->
                val url = requestedUrl.toString()
                // Returning true cancels the navigation: the sign-in page is replaced by
                // socialLoginUrl, and callback URLs never load. Any other URL gets the default
                // handling.
                return when {
                    url == LOGIN_URL -> {
                        view?.loadUrl(socialLoginUrl)
                        true
                    }
                    url.startsWith(REDIRECT_URI) -> {
                        true
                    }
                    else -> {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }
            // Reached only when the request or its URL is null; false lets the WebView load it.
            return false
        }

        /**
         * WebView reports HTTP errors for every resource, subresources included; only a failing
         * page ends the login.
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Only subresource errors are skipped; a null request counts as a page failure, shows
            // the error and leaves the screen.
            if (request?.isForMainFrame == false) return
            viewModel.showError(viewModel.application.getString(R.string.login_error))
            viewModel.handleBack()
        }

        // Reads the auth token cookie of the finished page and stores it as the session token.
        override fun onPageFinished(view: WebView?, url: String?) {
            // Example: the cookie string "a=1; auth._token.branelor=Bearer%20xyz" maps "a" to "1"
            // and the token cookie to "Bearer%20xyz". A cookie with no "=" is stored with an empty
            // value.
            val cookies = LinkedHashMap<String, String>()
            CookieManager.getInstance().getCookie(url)?.let {
                it.split("; ").dropLastWhile { it.isEmpty() }.forEach { cookie ->
                    val cookieData = cookie.split("=").dropLastWhile { it.isEmpty() }
                    if (cookieData.size >= 2) {
                        cookies.put(cookieData[0], cookieData[1])
                    } else if (cookieData.size == 1) {
                        cookies.put(cookieData[0], "")
                    }
                }
            }
            // A missing, empty or blank token cookie ends in null, so nothing is saved and the
            // screen stays.
            URLDecoder.decode(cookies[REDIRECT_COOKIE] ?: "", "utf-8").let {
                if (it.isNotEmpty()) {
                    it
                } else {
                    null
                }
            }?.let { if (it.isBlank()) { null } else { it } }?.let { token ->
                token.replace("Bearer ", "").also {
                    viewModel.session.saveToken(it)
                    viewModel.setEmail("")
                    viewModel.handleBack()
                }
            }

            // The default handling runs after the token check on every finished page, whether or
            // not a token was found.
            super.onPageFinished(view, url)
        }
    }
}
