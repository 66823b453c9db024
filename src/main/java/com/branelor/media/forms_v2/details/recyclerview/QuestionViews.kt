package com.branelor.media.forms_v2.details.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

/** A LinearLayoutManager whose scrolling can be switched off (while a dropdown is open). */
class ScrollingLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    var scrollEnabled = true

    override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()
}

/**
 * The veil over a question that is not the current one: its gradient background, stronger as the
 * blur radius grows (25 and more: opaque).
 */
class GradientBlurLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** The view that this veil covers. */
    var targetView: View? = null

    fun setBlurRadius(radius: Int) {
        alpha = (radius / 25F).coerceIn(0F, 1F)
    }
}
