/*
 * A two-option toggle in which a click slides a background indicator to one side and cross-fades
 * the colours of the two labels over 300 ms. isChecked picks the direction: when true the
 * indicator goes to bias 0 and tvSchoolApp takes primaryColor; when false they go to bias 1 and
 * onPrimaryColor. The three animators run together in one AnimatorSet, whose start and end
 * listeners receive this switch and all three animators. A new click cancels any running set
 * before starting another.
 */
package com.branelor.core_ui.customviews

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.branelor.hopewell.R
import app.utils.getThemeColor
import app.base.ui.listeners.BranelorSwitchEndListener
import app.base.ui.listeners.BranelorSwitchStartListener
import app.base.ui.databinding.BranelorSwitchBinding

class BranelorSwitch(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val binding: BranelorSwitchBinding
    /**
     * Defaults to a no-op in init until setSwitchChangedListener replaces it.
     */
    internal var switchChangedListener: (Boolean) -> Unit
    /**
     * Keeps the running set so a later click can cancel it.
     */
    private var currentAnimator: AnimatorSet? = null
    internal var isChecked = false
    /**
     * Theme colours are resolved once, at construction.
     */
    private val primaryColor = context.getThemeColor(android.R.attr.colorPrimary)
    private val onPrimaryColor = context.getThemeColor(R.attr.colorOnPrimary)

    init {
        val inflater = LayoutInflater.from(context)
        binding = BranelorSwitchBinding.inflate(inflater, this, true)
        switchChangedListener = {}

        setBackgroundResource(R.drawable.box_rounded_corners_color_primary)

        setOnClickListener {
            // Starting from the label's current colour lets a click during an animation continue
            // from where it stopped rather than jump.
            val schoolAppTextColorAnimator = ValueAnimator.ofArgb(
                normalizeColor(binding.tvSchoolApp.textColors.defaultColor),
                normalizeColor(
                    if (isChecked) {
                        primaryColor
                    } else {
                        onPrimaryColor
                    }
                )
            ).apply {
                addUpdateListener {
                    binding.tvSchoolApp.setTextColor(it.animatedValue as Int)
                }
            }

            // Always animates toward the opposite colour from tvSchoolApp, so the two labels swap
            // colours.
            val roomsTextColorAnimator = ValueAnimator.ofArgb(
                normalizeColor(binding.tvRooms.textColors.defaultColor),
                normalizeColor(
                    if (isChecked) {
                        onPrimaryColor
                    } else {
                        primaryColor
                    }
                )
            ).apply {
                addUpdateListener {
                    binding.tvRooms.setTextColor(it.animatedValue as Int)
                }
            }

            // Animates the ConstraintLayout horizontal bias of vBg, where 0 puts it at the start
            // and 1 at the end, starting from its current bias.
            val progressAnimator = ValueAnimator
                .ofFloat(
                    (binding.vBg.layoutParams as LayoutParams).horizontalBias,
                    if (isChecked) 0f else 1f
                ).apply {
                    addUpdateListener {
                        (binding.vBg.layoutParams as LayoutParams)
                            .horizontalBias = it.animatedValue as Float

                        // Changing the layout params in place does not trigger a re-layout by
                        // itself, so each frame requests one.
                        binding.vBg.requestLayout()
                    }
                }

            // Cancelling an AnimatorSet notifies its listeners with cancel and then end, so the
            // previous end listener also runs.
            currentAnimator?.cancel()

            currentAnimator = AnimatorSet().apply {
                // A duration set on the AnimatorSet applies to each child animator.
                duration = 300

                addListener(
                    BranelorSwitchStartListener(
                        this@BranelorSwitch,
                        schoolAppTextColorAnimator,
                        roomsTextColorAnimator,
                        progressAnimator
                    )
                )

                addListener(
                    BranelorSwitchEndListener(
                        this@BranelorSwitch,
                        schoolAppTextColorAnimator,
                        roomsTextColorAnimator,
                        progressAnimator
                    )
                )

                playTogether(schoolAppTextColorAnimator, roomsTextColorAnimator, progressAnimator)
                start()
            }
        }
    }

    /**
     * Rebuilds an ARGB int from its four 8-bit channels, for example 0x80FF0000 gives alpha 0x80,
     * red 0xFF, green 0 and blue 0.
     */
    fun normalizeColor(color: Int): Int {
        return Color.argb(color shr 24 and 0xFF, color shr 16 and 0xFF, color shr 8 and 0xFF, color and 0xFF)
    }

    fun setSwitchChangedListener(switchChangedListener: (Boolean) -> Unit) {
        this.switchChangedListener = switchChangedListener
    }
}
