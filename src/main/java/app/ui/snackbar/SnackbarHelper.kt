/*
 * Builds tinted snackbars with a start icon and an optional OK action; the caller shows the
 * result.
 */
package app.ui.snackbar

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.branelor.hopewell.R
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    /** A snackbar in the given colours with the icon before its text; null when no parent can hold it. */
    fun build(
        parentView: View,
        message: String,
        buttonAction: (() -> Unit)?,
        @DrawableRes iconRes: Int,
        @ColorInt backgroundColor: Int,
        @ColorInt textColor: Int
    ): Snackbar? {
        // Snackbar.make throws IllegalArgumentException when it finds no suitable parent from the
        // view; that case returns null.
        val snackbar = try {
            Snackbar.make(parentView, message, Snackbar.LENGTH_LONG)
        } catch (e: IllegalArgumentException) {
            return null
        }
        snackbar.setBackgroundTint(backgroundColor).setTextColor(textColor)
        // Looked up by the Material library's id. If it is missing, the icon and padding are
        // skipped and the snackbar is still returned.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.snackbar_icon_padding)
        }
        // With no action there is no OK button. The action text takes the message's colour.
        buttonAction?.let { action ->
            snackbar.setActionTextColor(textColor).setAction(R.string.ok) { action() }
        }
        return snackbar
    }
}
