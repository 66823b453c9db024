package com.branelor.media.forms.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import androidx.core.view.isVisible
import app.core.resource.Resource

/** Runs the "sending" icon again while the form is still sending. */
class LoadingAnimationCallback(
    private val fragment: FormsFragment,
    private val icon: AnimatedVectorDrawable
) : Animatable2.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        if (fragment.view != null && fragment.getBaseViewModel().status.value is Resource.Loading) icon.start()
        else icon.unregisterAnimationCallback(this)
    }
}

/** Shows the overlay as it starts fading in, hides it once it has faded out. */
class OverlayAnimatorListener(private val fragment: FormsFragment, private val isShowing: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        if (isShowing) fragment.binding.vFormsOverlay.isVisible = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!isShowing) fragment.binding.vFormsOverlay.isVisible = false
    }
}

/** Gives the overlay the animated colour. */
class OverlayUpdateListener(private val fragment: FormsFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        fragment.binding.vFormsOverlay.setBackgroundColor(animation.animatedValue as Int)
    }
}
