/*
 * Drives the news screen under Robolectric. Each test replaces the server's articles, signs in,
 * opens the News section and taps a row. It then checks the detail dialog's text, HTML, clipped
 * images, link handling, sharing or gallery launch. openFirst and openAt fill the lateinit dialog
 * field, so one of them must run before anything reads dialog. Images are real PNG files in the
 * per-test temporary folder, so decoding and pixel checks work on actual bitmaps.
 */
package com.branelor.hopewell

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import com.branelor.core_ui.webview.WebViewFragment
import com.branelor.gallery.GalleryActivity
import com.branelor.media.news.provider.domain.models.NewsArticle
import com.branelor.media.news.ui.NewsDetailsDialogFragment
import com.branelor.media.news.ui.databinding.NewsDetailDialogBinding
import com.branelor.media.news.ui.databinding.NewsFragmentBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowWebView
import java.io.File

/**
 * Native graphics gives the decoded bitmaps real pixels, which the avatar and cover getPixel
 * checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class NewsTest : AppTestSupport() {

    /**
     * JUnit creates the folder before each test and deletes it afterwards, so PNG paths never
     * carry over between tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Writes a 60 by 60 solid red PNG under the given name and returns its path. Reusing a name
     * overwrites the same file.
     */
    private fun png(name: String): String = File(tmp.root, "$name.png").also { f ->
        val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * Every field follows from id. For example, id 2 gives "Title 2", body "<p>Text 2</p>", "2
     * hours ago" and "Author 2". Each article gets its own avatar PNG, while cover and gallery
     * stay null unless passed.
     */
    private fun article(id: Long, cover: String? = null, gallery: List<String>? = null) = NewsArticle(
        id, "Title $id", "<p>Text $id</p>", null, "$id hours ago",
        "Author $id", png("avatar$id"), cover, "https://hopewell.test/news/$id", gallery
    )

    /** Opens News on [articles] and taps the first. */
    private fun openFirst(vararg articles: NewsArticle): NewsDetailDialogBinding {
        // Clearing first drops the seeded articles, so the row-count wait can compare against
        // articles.size.
        server.news.clear()
        server.news += articles
        start()
        signIn()
        openSection("News")
        val list = binding<NewsFragmentBinding>().rvNews
        // Rows arrive asynchronously, and tapping before they exist would make getChildAt return
        // null.
        waitUntil("the articles") { list.childCount == articles.size }
        return openAt(0)
    }

    private lateinit var dialog: Dialog

    /**
     * Taps the row at position, then looks for the details dialog fragment among the nav host's
     * child fragments. single() throws if none or more than one is present, so an earlier dialog
     * must be closed before opening another.
     */
    private fun openAt(position: Int): NewsDetailDialogBinding {
        binding<NewsFragmentBinding>().rvNews.getChildAt(position).performClick()
        idle(500)
        dialog = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<NewsDetailsDialogFragment>().single().dialog!!
        // getBinding returns null unless the view with id nsvNewsDialog was inflated through data
        // binding, and the !! then throws.
        return DataBindingUtil.getBinding(dialog.findViewById(R.id.nsvNewsDialog))!!
    }

    /**
     * Null while the view has no drawable or one that isn't a BitmapDrawable, which lets waitUntil
     * poll until an image is loaded.
     */
    private fun ImageView.loaded() = (drawable as? BitmapDrawable)?.bitmap
    /**
     * The WebView's data arrives base64-encoded, so the shadow's last load data is decoded back
     * into the HTML string.
     */
    private fun NewsDetailDialogBinding.html() =
        String(Base64.decode(shadowOf(wvNewsDialogFragment).lastLoadData.data, Base64.DEFAULT))

    @Test
    fun listShowsTheArticlesAndATapOpensTheDetails() {
        val b = openFirst(article(1, png("cover")), article(2))
        assertEquals(listOf("Title 1 | Author 1 | 1 hours ago", "Title 2 | Author 2 | 2 hours ago"), rowTexts(binding<NewsFragmentBinding>().rvNews))
        assertEquals(listOf("Title 1", "Author 1", "1 hours ago"), texts(b.llNewsDetails).take(3))
        // The HTML is a style block that forces the link colour, followed by the article content.
        // Only the start and the content at the end are checked, so the rest of the style can
        // change freely.
        assertTrue(b.html().run { startsWith("<style> a { color: #1f4e8c !important;") && endsWith("</style><p>Text 1</p>") })
        waitUntil("the images") { b.ivNewsAuthor.loaded() != null && b.ivNewsListItemCover.loaded() != null }
        val avatar = b.ivNewsAuthor.loaded()!!
        // The 60 by 60 source is red everywhere, so a fully transparent corner pixel with a red
        // centre shows the avatar is clipped at its corners.
        assertEquals(listOf(0, Color.RED), listOf(Color.alpha(avatar.getPixel(0, 0)), avatar.getPixel(avatar.width / 2, avatar.height / 2)))
        val cover = b.ivNewsListItemCover.loaded()!!
        // The cover's top-left pixel is cleared but its bottom-left pixel stays red, so the
        // clipping touches the top-left corner and not the bottom-left.
        assertEquals(listOf(0, Color.RED), listOf(Color.alpha(cover.getPixel(0, 0)), cover.getPixel(0, cover.height - 1)))

        // The first dialog is closed here so that openAt's single() finds only the new one.
        dialog.onBackPressed()
        idle(500)
        val plain = openAt(1)
        // An article without a cover hides the cover view and gives the details block the
        // news_detail_background drawable.
        assertEquals(View.GONE, plain.ivNewsListItemCover.visibility)
        assertEquals(R.drawable.news_detail_background, shadowOf(plain.llNewsDetails.background).createdFromResId)
    }

    @Test
    fun aLinkInTheContentOpensTheWebView() {
        val b = openFirst(article(1))
        val wv = b.wvNewsDialogFragment
        // Returning true means the WebView does not load the link itself; instead the app opens
        // WebViewFragment with the url as its URL argument.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, "https://hopewell.test/1"))
        idle(500)
        assertEquals("https://hopewell.test/1", (currentFragment() as WebViewFragment).requireArguments().getString(WebViewFragment.URL))
    }

    @Test
    fun shareOpensTheChooserAndWaitsForIt() {
        val b = openFirst(article(1))
        // The share button is not in the dialog binding. It is found as the only floating action
        // button among the direct children of the coordinator under the root view.
        val sheet = b.root.rootView.findViewById<ViewGroup>(R.id.coordinator)
        val fab = (0 until sheet.childCount).map(sheet::getChildAt).filterIsInstance<FloatingActionButton>().single()
        fab.performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The share intent is wrapped in the chooser's EXTRA_INTENT and carries the article link
        // as text and its title.
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("https://hopewell.test/news/1", "Title 1"), listOf(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TITLE)))
        // The button stays disabled while the chooser is open; the cancelled result below must
        // enable it again.
        assertFalse(fab.isEnabled)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(fab.isEnabled)
    }

    @Test
    fun coverOrContentImageOpensTheGalleryAtThatImage() {
        val images = listOf(png("a"), png("b"), png("c"))
        // The cover is the second of three gallery images, so tapping it should open the gallery
        // at index 1, shown as "2 / 3".
        val b = openFirst(article(1, images[1], images))
        b.ivNewsListItemCover.performClick()
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        // Robolectric only records the started intent, so that intent is used to build and set up
        // a GalleryActivity directly.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        val counter = gallery.binding.tvGalleryCounter
        idle(300)
        assertEquals("2 / 3", counter.text.toString())
        // The counter is one-based: page 0 shows "1 / 3".
        gallery.binding.vpGalleryActivity.currentItem = 0
        idle(300)
        assertEquals("1 / 3", counter.text.toString())
        gallery.binding.btnGalleryClose.performClick()
        assertTrue(gallery.isFinishing)

        val wv = b.wvNewsDialogFragment
        // A tap on an image in the content is simulated with an image-type hit test result for the
        // third image plus an ACTION_UP event. The gallery intent should then carry index 2.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, images[2]))
        wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra("index", -1))
    }
}
