package app.base.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.branelor.core_ui.customviews.BranelorSwitch

/**
 * Once the animation has run to its end, drops the animators' update listeners and tells the
 * switch's listener the new state. A set cancelled by a newer tap tells nothing.
 */
class BranelorSwitchEndListener(
    private val switch: BranelorSwitch,
    private vararg val animators: ValueAnimator
) : AnimatorListenerAdapter() {

    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        animators.forEach { it.removeAllUpdateListeners() }
        if (!cancelled) switch.switchChangedListener(switch.isChecked)
    }
}
