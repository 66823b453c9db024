package app.base.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.branelor.core_ui.customviews.BranelorSwitch

/** A tap turns the switch to the other side: its checked state changes as the animation starts. */
class BranelorSwitchStartListener(
    private val switch: BranelorSwitch,
    private vararg val animators: ValueAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        switch.isChecked = !switch.isChecked
    }
}
