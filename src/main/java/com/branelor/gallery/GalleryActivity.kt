/*
 * Shows a list of image URLs in a swipeable full-screen pager with a "current of total" counter
 * and a close button. The arguments (start index and image URLs) are read lazily from the
 * launching intent's extras through IntentExtrasProvider. The companion builds the navigation
 * directions that carry them.
 */
package com.branelor.gallery

import androidx.navigation.NavArgsLazy
import androidx.navigation.NavDirections
import androidx.viewpager2.widget.ViewPager2
import com.branelor.hopewell.R
import com.bumptech.glide.Glide
import shared.app.base.BaseActivity
import shared.app.gallery.GalleryArgs
import shared.app.gallery.GalleryNavDirections
import shared.app.gallery.GalleryPagerAdapter
import shared.app.gallery.databinding.GalleryActivityBinding

class GalleryActivity : BaseActivity<GalleryActivityBinding>() {

    /**
     * The args object is built on first access from the intent extras, so reading it throws if the
     * activity was started without extras.
     */
    private val argsDelegate = NavArgsLazy(GalleryArgs::class, IntentExtrasProvider(this))
    private val args get() = argsDelegate.value

    companion object {

        const val DEFAULT_INDEX = 0

        fun newInstance(
            index: Int,
            images: Array<String>,
            position: Int
        ): NavDirections = GalleryNavDirections(index, images, position)
    }

    override fun getLayoutId() = R.layout.gallery_activity

    override fun setupPager() {
        with(binding) {
            vpGalleryActivity.adapter = GalleryPagerAdapter(args.images, Glide.with(this@GalleryActivity))
            vpGalleryActivity.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The pager position is zero-based, so the second page of five shows the
                    // counter as 2 and 5.
                    val counterText = getString(R.string.counter_images, (position + 1), args.images.size)
                    tvGalleryCounter.text = counterText
                }
            })
            // The callback is registered before the jump, so a page change caused by jumping to
            // the start index reaches the counter. Passing false jumps without a scroll animation.
            vpGalleryActivity.setCurrentItem(args.index, false)
        }

        binding.btnGalleryClose.setOnClickListener { finish() }
    }
}
