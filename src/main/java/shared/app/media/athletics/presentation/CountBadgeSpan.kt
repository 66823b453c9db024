/*
 * Replaces its span of text with the same text drawn over a filled rounded rectangle. It takes its
 * colours from the theme when a context is given and uses fixed fallbacks otherwise.
 */
package shared.app.media.athletics.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import app.utils.getThemeColor
import com.branelor.hopewell.R
import kotlin.math.roundToInt

/** Draws its text (the count) in the theme's on-primary colour on a round badge of its primary colour. */
class CountBadgeSpan(context: Context?) : ReplacementSpan() {

    private val badgeColor = context?.getThemeColor(R.attr.colorPrimary) ?: Color.DKGRAY
    private val countColor = context?.getThemeColor(R.attr.colorOnPrimary) ?: Color.WHITE

    /**
     * The width is the plain text width and fm is left alone, so the badge adds no padding and no
     * line height.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?) =
        paint.measureText(text, start, end).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Half the line's height gives fully round ends: a line from top 0 to bottom 40 gets a
        // radius of 20.
        val radius = (bottom - top) / 2f
        paint.color = badgeColor
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + paint.measureText(text, start, end), bottom.toFloat()), radius, radius, paint)
        paint.color = countColor
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
    }
}
