/*
 * Tests the pages screen, which shows one tab per page item from the server and a WebView for the
 * selected tab. openPages replaces the server's pages, signs in, opens the Pages section and waits
 * until the tab count equals the number of pages given; choose selects a tab and idles. Everything
 * is checked through the WebView's shadow: the HTML or URL it loaded, its download listener, its
 * chrome client's file chooser and its history during back navigation.
 */
package com.branelor.hopewell

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.core.media.pages.data.repository.remote.model.PageItem
import app.core.media.pages.presentation.databinding.PagesFragmentBinding
import com.branelor.media.pages.ui.PagesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagesTest : AppTestSupport() {

    /**
     * Page content that is just this link is loaded as a URL. The download test also expects it as
     * the Referer header.
     */
    private val link = "https://library.example/catalog"

    /**
     * The tab wait is what makes the tabs safe to read or select afterwards; an empty page list
     * waits for zero tabs.
     */
    private fun openPages(vararg pages: PageItem): PagesFragmentBinding {
        server.pages.clear()
        server.pages += pages
        start()
        signIn()
        openSection("Pages")
        assertTrue(currentFragment() is PagesFragment)
        return binding<PagesFragmentBinding>().also { b -> waitUntil("the tabs") { b.tabLayout.tabCount == pages.size } }
    }

    private fun PagesFragmentBinding.choose(tab: Int) {
        tabLayout.getTabAt(tab)!!.select()
        idle(100)
    }

    /**
     * As on the news screen, HTML reaches the WebView base64-encoded, so it is decoded here for
     * comparison.
     */
    private fun PagesFragmentBinding.shownHtml() =
        String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))

    @Test
    fun aTabPerPageShowsTheLinkOrTheHtml() {
        // This content begins with a URL but also holds markup. It must be shown as HTML, not
        // loaded as a URL.
        val mixed = "https://x.example <a href=\"https://y.example\">y</a>"
        val b = openPages(PageItem(1, "About", "<p>Room #5, 100%</p>"), PageItem(2, "Library", link), PageItem(3, "Links", mixed))
        assertEquals(listOf("About", "Library", "Links"), (0 until 3).map { b.tabLayout.getTabAt(it)!!.text.toString() })
        // The "#" and "%" characters check that HTML content reaches the WebView unaltered.
        assertEquals("<p>Room #5, 100%</p>", b.shownHtml())

        b.choose(1)
        assertEquals(link, shadowOf(b.webView).lastLoadedUrl)

        b.choose(2)
        assertEquals(mixed, b.shownHtml())
    }

    @Test
    fun aDownloadInTheLinkedPageGoesToTheDownloadManager() {
        val b = openPages(PageItem(1, "Library", link))
        // The listener receives the arguments the WebView passes for a downloadable response: url,
        // user agent, content disposition, mime type and length.
        shadowOf(b.webView).downloadListener.onDownloadStart(
            "https://library.example/files/list.pdf", "agent", "attachment; filename=list.pdf", "application/pdf", 10
        )
        // The download goes to the system DownloadManager as exactly one request. Its title is the
        // file name from the content disposition, and its Referer is the page link.
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://library.example/files/list.pdf", request.uri.toString())
        assertEquals("list.pdf", request.title)
        assertTrue(request.requestHeaders.any { it.first == "Referer" && it.second == link })
    }

    /** The system WebView's result parsing, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams::class)
    class ShadowFileChooserParams {
        companion object {
            /**
             * Gives the intent's data Uri in a one-element array only for RESULT_OK. Any other
             * result code, a null intent or a missing Uri gives null.
             */
            @JvmStatic @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun theFileChooserGetsThePickedFileOrNullWhenCancelled() {
        val b = openPages(PageItem(1, "Form", link))
        val chrome = shadowOf(b.webView).webChromeClient
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it }
        // A minimal params object whose createIntent gives a GET_CONTENT intent for images. The
        // test expects an intent with that action to be started for result.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val picked = Uri.parse("content://files/photo.png")

        // True means the client has taken the callback and will answer it.
        assertTrue(chrome.onShowFileChooser(b.webView, callback, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        // The picked Uri reaches the callback through parseResult, which the shadow above
        // supplies.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertEquals(listOf(picked), answers.single()!!.toList())

        // The same callback is reused, so its second answer lands at index 1. A cancel must still
        // answer it, with null, because a WebView file chooser callback expects a reply.
        chrome.onShowFileChooser(b.webView, callback, params)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(answers[1])

        // Null params make the client return false and show the file_chooser_error toast.
        assertFalse(chrome.onShowFileChooser(b.webView, callback, null))
        assertEquals(app.getString(R.string.file_chooser_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesBackInThePageThenLeavesTheScreen() {
        val b = openPages(PageItem(1, "Library", link))
        // With two history entries, the first back press goes back inside the WebView to the link
        // and stays on the screen.
        shadowOf(b.webView).pushEntryToHistory(link)
        shadowOf(b.webView).pushEntryToHistory("$link/books")

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(link, b.webView.originalUrl)
        assertTrue(currentFragment() is PagesFragment)
        assertFalse(activity.isFinishing)

        // Once the WebView can't go back any further, the press reaches the activity, which
        // finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }
}
