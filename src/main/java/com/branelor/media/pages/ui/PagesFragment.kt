/*
 * Hosts a WebView that shows one page at a time, chosen from a row of tabs. Page items loaded on a
 * pages home-item event are written into the view model, and the view model's pages list rebuilds
 * the tabs. Selecting a tab sets the selected page item, and each selected page is either loaded
 * as a URL or rendered as inline HTML. WebView file-chooser requests reach an activity result
 * through request code 100, and fragment pause and resume are forwarded to the WebView.
 */
package com.branelor.media.pages.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.transition.TransitionManager
import app.core.home.presentation.state.HomeItemType
import app.core.media.pages.data.repository.PagesLoader
import app.core.media.pages.data.repository.remote.model.PageItem
import app.core.media.pages.presentation.PagesDownloadListener
import app.core.media.pages.presentation.PagesViewModel
import app.core.media.pages.presentation.databinding.PagesFragmentBinding
import app.core.ui.AppWebViewClient
import app.core.base.BaseFragment
import app.core.base.BaseViewModel
import app.core.base.BackPressable as OnBackPressedHandler
import com.branelor.hopewell.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class PagesFragment : BaseFragment<PagesFragmentBinding>(), OnBackPressedHandler {
    private val viewModel by viewModels<PagesViewModel> { getViewModelFactory() }
    /**
     * Holds the WebView's pending file-chooser callback between onShowFileChooser and
     * onActivityResult; it is null when no request is open.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set each time a selected page is loaded, and consumed by the WebView client's finished-load
     * callback.
     */
    private var clearHistoryOnLoad = false

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.pages_fragment
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupViews() {
        // JavaScript and DOM storage are enabled for pages that need them; zoom gestures work, but
        // the on-screen zoom buttons are hidden.
        with(binding.webView.settings) {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
        }

        with(binding) {
            binding.webView.webViewClient = AppWebViewClient(requireActivity()) {
                // Cleared once the selected page has loaded; a load is not in the history before.
                if (clearHistoryOnLoad) it.clearHistory()
                clearHistoryOnLoad = false
            }
            binding.webView.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    callback: ValueCallback<Array<Uri>>?,
                    params: FileChooserParams?
                ): Boolean {
                    // Any pending request is answered with null before the new callback replaces
                    // it.
                    this@PagesFragment.filePathCallback?.onReceiveValue(null)
                    this@PagesFragment.filePathCallback = callback
                    // Without params no chooser intent can be built, so the callback is dropped
                    // and false tells the WebView that no chooser was shown.
                    return if (params != null) {
                        // Request code 100 must match the check in onActivityResult.
                        startActivityForResult(params.createIntent(), 100)
                        true
                    } else {
                        this@PagesFragment.filePathCallback = null
                        Toast.makeText(
                            activity?.applicationContext,
                            resources.getString(R.string.file_chooser_error),
                            Toast.LENGTH_LONG
                        )
                            .show()
                        false
                    }
                }
            }
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val pagesViewModel = this@PagesFragment.viewModel
                    val position = tab.position
                    val pageItems = pagesViewModel.pageItems.value
                    // Guards against a tab index beyond the loaded items, for example tabs built
                    // while pageItems is still null or shorter.
                    if (pageItems != null && position < pageItems.size) {
                        (pagesViewModel.selectedPageItem as MutableLiveData<PageItem>).value =
                            pageItems[position]
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Nothing to do here...
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Nothing to do here...
                }
            })
        }
        viewModel.homeItemEvent.observe(viewLifecycleOwner) {
            if (it.type == HomeItemType.PAGES) {
                // Each PAGES event starts another collection in viewModelScope, which outlives
                // this view; every emitted list replaces pageItems.
                PagesLoader(viewModel.pagesRepository).pages
                    .onEach { pageItems ->
                        (viewModel.pageItems as MutableLiveData<List<PageItem>>).value = pageItems
                    }
                    .launchIn(viewModel.viewModelScope)
            }
        }

        viewModel.pages.observe(viewLifecycleOwner) { pages ->
            TransitionManager.beginDelayedTransition(
                binding.root as ViewGroup
            )
            // An empty list leaves the existing tabs in place. A non-empty one replaces them, so
            // three pages always end as exactly three new tabs.
            if (pages.isNotEmpty()) {
                binding.tabLayout.removeAllTabs()
            }
            pages.forEach { page ->
                binding.tabLayout.apply {
                    val newTab = binding.tabLayout.newTab()
                    newTab.text = page.title
                    addTab(newTab)
                }
            }
        }

        viewModel.selectedPage.observe(viewLifecycleOwner) {
            val content = it.content
            // A bare link is opened as a page; anything else is rendered as HTML
            if (content.startsWith("http") && !content.contains("href=\"http")
                && !content.contains("src=\"http")
            ) {
                // Remote pages get third-party cookies, mixed content in compatibility mode and a
                // wide, zoomed-out viewport; the download listener is tied to this page's address.
                CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
                binding.webView.settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                binding.webView.settings.loadWithOverviewMode = true
                binding.webView.settings.useWideViewPort = true
                binding.webView.refreshDrawableState()
                binding.webView.loadUrl(content)
                binding.webView.setDownloadListener(
                    PagesDownloadListener(
                        this,
                        content
                    )
                )
            } else {
                // These settings persist from an earlier URL load, so inline HTML turns wide
                // viewport and overview mode back off.
                binding.webView.settings.loadWithOverviewMode = false
                binding.webView.settings.useWideViewPort = false
                // Encoded to base64 so that characters such as # or % in the markup are not read
                // as URL syntax by loadData.
                val data = Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING)
                binding.webView.loadData(data, "text/html; charset=utf-8", "base64")
            }
            // Set after the load is issued, so that back navigation stays within the newly
            // selected page rather than returning to the previous tab's content.
            clearHistoryOnLoad = true
        }
    }

    override fun bindViewModel() {
        binding.setViewModel(viewModel)
    }

    /**
     * pauseTimers pauses timers for all WebViews in the process, not only this one; onResume
     * resumes them.
     */
    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
        binding.webView.pauseTimers()
    }

    override fun onStop() {
        super.onStop()
        binding.webView.onPause()
        binding.webView.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        binding.webView.resumeTimers()
    }

    /**
     * Only request code 100 is handled. parseResult turns the result into URIs, or null on cancel,
     * and the callback is then cleared so it is answered only once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            filePathCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                )
            )
            filePathCallback = null
        }
    }

    /**
     * Returns false after stepping back in the WebView history, and true only when there is no
     * history left.
     */
    override fun onBackPressed(): Boolean {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return false
        }
        return true
    }
}
