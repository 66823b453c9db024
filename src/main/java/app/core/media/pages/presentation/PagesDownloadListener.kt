/*
 * Turns a download started in a web page into a DownloadManager request. The request carries the
 * URL's cookies, the web view's user agent and the page URL as referer, and the file is saved
 * under the public Downloads folder.
 */
package app.core.media.pages.presentation

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.fragment.app.Fragment

/** Hands a download started in the page at [pageUrl] to the DownloadManager, with the page's cookies. */
class PagesDownloadListener(private val fragment: Fragment, private val pageUrl: String) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The name comes from the URL, the content disposition and the mime type. The same name is
        // used for the notification title and the saved file.
        val name = URLUtil.guessFileName(url, contentDisposition, mimetype)
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setMimeType(mimetype)
            setTitle(name)
            // The web view's cookies for this URL go along, so the download runs in the same
            // session as the page.
            addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            addRequestHeader("User-Agent", userAgent)
            addRequestHeader("Referer", pageUrl)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        }
        (fragment.requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
