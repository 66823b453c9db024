/*
 * Shows a news article, received through navigation arguments, in a bottom-sheet dialog. onCreate
 * reads the article and copies its gallery URLs into an array, and onCreateDialog depends on both
 * values, so it must run afterwards. onCreateDialog binds the layout, renders the HTML body in a
 * WebView with prepended CSS, loads the avatar and cover with Glide, and adds a share button once
 * the dialog is shown. Tapping the cover or an image inside the WebView opens the gallery at that
 * image's index. The share button stays disabled while the chooser is open, and onActivityResult
 * re-enables it for request code 111.
 */
package com.branelor.media.news.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.branelor.core_ui.webview.WebViewFragment
import app.utils.getThemeColor
import com.branelor.gallery.GalleryActivity
import com.branelor.hopewell.R
import com.branelor.media.news.ui.databinding.NewsDetailDialogBinding
import com.branelor.media.news.ui.model.NewsUI
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class NewsDetailsDialogFragment : BottomSheetDialogFragment() {

    private lateinit var binding: NewsDetailDialogBinding
    private lateinit var newsArticle: NewsUI
    /**
     * Used for index lookups: indexOf gives -1 when a URL is not in the list, and that value is
     * passed on unchanged to openGallery.
     */
    private lateinit var galleryImages: Array<String>
    private lateinit var fab: FloatingActionButton

    private val args by navArgs<NewsDetailsFragmentArgs>()

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog in its
        // super call.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val view = View.inflate(context, R.layout.news_detail_dialog_fragment, null)
        binding = DataBindingUtil.bind(view)!!

        dialog.setContentView(view)
        val parent = view.parent as View
        // BottomSheetBehavior.from throws IllegalArgumentException if the sheet container has no
        // BottomSheetBehavior in its CoordinatorLayout params.
        BottomSheetBehavior.from(parent)

        // The coordinator is looked up only once the dialog is showing; if it is not found, the
        // FAB is still inflated but never attached.
        dialog.setOnShowListener {
            //inflate fab and place in coordinatorlayout
            val coordLayout: ViewGroup? =
                (it as BottomSheetDialog).findViewById<CoordinatorLayout>(R.id.coordinator)

            // Passing the parent with attachToRoot false gives the FAB coordinator layout params
            // without adding it; addView below attaches it.
            fab = LayoutInflater.from(requireContext())
                .inflate(R.layout.fab_news, coordLayout, false) as FloatingActionButton

            coordLayout?.addView(fab)

            //setup send functionality
            fab.setOnClickListener {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, newsArticle.link)
                    putExtra(Intent.EXTRA_TITLE, newsArticle.title)
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, null)
                // This blocks a second chooser while one is open; onActivityResult turns the
                // button back on.
                fab.isEnabled = false
                // request code of the share chooser
                startActivityForResult(shareIntent, 111)
            }
            // Posting waits until the FAB has been measured, so its height is known. For a 112px
            // FAB with a 32px bottom margin, the scroll view gets 144px of bottom padding and its
            // last content stays above the button.
            fab.post {

                val nestedScrollView = binding.nsvNewsDialog

                nestedScrollView.setPadding(
                    nestedScrollView.paddingLeft,
                    nestedScrollView.paddingTop,
                    nestedScrollView.paddingRight,
                    fab.height +
                            ((fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                                ?: 0)
                )
            }
        }


        binding.newsArticle = newsArticle

        // Open Image by clicking on the Image Cover
        binding.ivNewsListItemCover.setOnClickListener {

            // This checks the article's own list, which has the same entries that onCreate copied
            // into galleryImages.
            if (!newsArticle.gallery_images.isNullOrEmpty()) {

                val startIndex = galleryImages.indexOf(newsArticle.cover_image)
                openGallery(startIndex)
            }
        }

        if (!newsArticle.content.isNullOrEmpty()) {

            binding.wvNewsDialogFragment.settings.javaScriptEnabled = true

            binding.wvNewsDialogFragment.webViewClient = object : WebViewClient() {
                // Every link the user follows is routed to the WebView destination with an empty
                // second argument; returning true stops the WebView from loading the URL itself.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                    findNavController().navigate(
                        R.id.webview_fragment_nav_graph,
                        WebViewFragment.newInstance(url, ""),
                        null,
                        null
                    )

                    return true
                }
            }

            val primaryColor = requireContext().getThemeColor(R.attr.colorPrimary)
            // Integer.toHexString gives the ARGB value without leading zeros, so 0xFF2196F3
            // becomes "ff2196f3", and substring(2) drops the alpha pair: "#2196f3".
            val hexColor = "#" + Integer.toHexString(primaryColor).substring(2)

            // The CSS forces links into the theme colour and keeps images and iframes within the
            // view's width.
            val htmlFinal = "<style> a { color: $hexColor !important; overflow-wrap: break-word;}"
                .plus(" iframe {display: inline; height: auto; width: 100%; }")
                .plus(" body { display: block; margin: 0px; } ")
                .plus("img{max-width:100%; height:auto !important; width:auto !important;}")
                .plus(" </style>").plus(newsArticle.content)

            // Base64 encoding lets loadData accept the HTML without escaping characters such as
            // '#' or '%'.
            val data: String = Base64.encodeToString(
                htmlFinal.toByteArray(Charsets.UTF_8),
                Base64.NO_PADDING
            )

            binding.wvNewsDialogFragment.loadData(data, "text/html; charset=utf-8", "base64")

            binding.wvNewsDialogFragment.visibility = View.VISIBLE

        } else {

            binding.wvNewsDialogFragment.visibility = View.GONE
        }
        // The listener is attached even when the WebView is hidden. Returning false keeps
        // scrolling and link taps working normally.
        binding.wvNewsDialogFragment.setOnTouchListener { _, motionEvent ->

            if (motionEvent?.action == MotionEvent.ACTION_UP) {

                val hitTestResult = binding.wvNewsDialogFragment.hitTestResult

                // For IMAGE_TYPE hits, extra holds the tapped image URL, which is then looked up
                // in the gallery list.
                if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE) {

                    val startIndex = galleryImages.indexOf(hitTestResult.extra)
                    openGallery(startIndex)
                }
            }
            return@setOnTouchListener false
        }

        Glide.with(this)
            .load(newsArticle.author_avatar)
            .apply(
                RequestOptions.circleCropTransform()
            )
            .into(binding.ivNewsAuthor)

        if (!newsArticle.cover_image.isNullOrBlank()) {

            // Only the top corners are rounded, by 14dp: at density 3, the top-left and top-right
            // radii are 42px and the bottom ones are 0.
            Glide.with(view.context)
                .load(newsArticle.cover_image)
                .transform(
                    CenterCrop(),
                    GranularRoundedCorners(
                        view.resources.displayMetrics.density * 14,
                        view.resources.displayMetrics.density * 14,
                        0f,
                        0f
                    )
                )
                .into(binding.ivNewsListItemCover)
        } else {
            // With no cover image, a background drawable is set on the details layout instead.
            binding.llNewsDetails.setBackgroundResource(R.drawable.news_detail_background)
            binding.ivNewsListItemCover.visibility = View.GONE
        }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the share chooser's code 111 is handled; the result code and data are ignored.
        if (requestCode == 111)
            fab.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        newsArticle = args.newsArticle
        // The list is copied once, so both tap handlers and openGallery use the same array.
        galleryImages = newsArticle.gallery_images.toTypedArray()
    }

    private fun openGallery(startIndex: Int) {

        // Both the action id and the starting index go through GalleryActivity.newInstance before
        // navigating.
        findNavController().navigate(
            GalleryActivity.newInstance(
                R.id.action_newsDetailsFragment_to_Gallery,
                galleryImages,
                startIndex
            )
        )
    }

    override fun getTheme() = R.style.ThemeOverlay_Branelor_BottomSheetDialog_TransparentBg
}
