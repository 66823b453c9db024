package app.base.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import com.branelor.core_ui.customviews.BranelorSwitch
import com.branelor.hopewell.R

/**
 * A tap turns the switch to the other side: its checked state changes as the animation starts.
 * The constraint layout reads a changed bias only when the thumb's layout params are set again, so
 * the progress animator (the last one) sets them on each frame.
 */
class BranelorSwitchStartListener(
    private val switch: BranelorSwitch,
    private vararg val animators: ValueAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        switch.isChecked = !switch.isChecked
        val thumb = switch.findViewById<View>(R.id.vBg)
        animators.last().addUpdateListener { thumb.layoutParams = thumb.layoutParams }
    }
}
