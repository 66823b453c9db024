package com.branelor.core_ui.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.branelor.hopewell.R

/** Shows a web page inside the app; its arguments are the page's url and a title. */
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.webview_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tvWebViewTitle).text = args.getString(TITLE)
        view.findViewById<View>(R.id.webViewBack).setOnClickListener { findNavController().popBackStack() }
        view.findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            loadUrl(args.getString(URL).orEmpty())
        }
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"

        /** The arguments for the url and title (navigate to webview_fragment_nav_graph with them). */
        fun newInstance(url: String, title: String) = bundleOf(URL to url, TITLE to title)
    }
}
