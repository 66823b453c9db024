/*
 * Carries the form to open as the parcelable "form" bundle entry, in both directions.
 */
package app.core.features.forms.details

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import app.core.media.forms.list.FormV2UI

/** The arguments of FormV2DetailsFragment: the form to open. */
data class FormDetailsArgs(val form: FormV2UI) : NavArgs {
    fun toBundle() = bundleOf("form" to form)

    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FormDetailsArgs(bundle.getParcelable("form")!!)
    }
}
