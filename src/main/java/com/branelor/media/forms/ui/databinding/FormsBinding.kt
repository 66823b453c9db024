/*
 * Binds the forms screen's status button to FormsViewModel.status. bindViews reads the status
 * through observe, shows the button whenever a value exists, and for Error or Success sets its
 * text, tint and icon. Setting vm invalidates the binding so the button follows the new model.
 */
package com.branelor.media.forms.ui.databinding

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.core.base.databinding.BaseBinding
import app.core.resource.Resource
import app.utils.getThemeColor
import com.branelor.hopewell.R
import com.branelor.media.forms.ui.FormsViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton

/** Binding of forms_fragment.xml: the status button shows once there is a status ("sending" is drawn by the fragment). */
class FormsBinding(root: View) : BaseBinding(root, 1) {
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    val tvSectionName: TextView = root.findViewById(R.id.tvSectionName)
    val clFormsFragmentContainer: ConstraintLayout = root.findViewById(R.id.clFormsFragmentContainer)
    val vFormsOverlay: View = root.findViewById(R.id.vFormsOverlay)
    val bFormsStatusMessage: MaterialButton = root.findViewById(R.id.bFormsStatusMessage)

    var vm: FormsViewModel? = null
        set(value) {
            field = value
            // Rebinding right away makes the button reflect the new model's status, or hides it if
            // the model is null.
            invalidateAll()
        }

    override fun bindViews() {
        val status = observe(0, vm?.status)
        bFormsStatusMessage.isVisible = status != null
        // On Loading the button is shown but keeps the text, tint and icon of the previous status.
        if (status == null || status is Resource.Loading) return
        val context = root.context
        val error = status is Resource.Error
        // An error without a message falls back to the generic error string.
        bFormsStatusMessage.text = if (status is Resource.Error) status.message ?: context.getString(R.string.error)
        else context.getString(R.string.sent)
        bFormsStatusMessage.backgroundTintList =
            ColorStateList.valueOf(context.getThemeColor(if (error) R.attr.colorError else R.attr.colorSuccess))
        bFormsStatusMessage.setIconResource(if (error) R.drawable.ic_error else R.drawable.ic_success)
    }
}
