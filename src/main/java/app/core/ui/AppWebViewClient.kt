package app.core.ui

import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps web links in the web view; other links (mail, phone, apps) go to the app that opens them.
 * A loaded page is handed to [pageFinished].
 */
class AppWebViewClient(private val activity: Activity, private val pageFinished: (WebView) -> Unit) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) = pageFinished(view)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (request.url.scheme == "http" || request.url.scheme == "https") return false
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
        return true
    }
}
