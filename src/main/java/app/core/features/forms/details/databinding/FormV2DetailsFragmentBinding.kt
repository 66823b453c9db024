/*
 * Hand-written binding for the form details screen, whose views are all found once at
 * construction.
 */
package app.core.features.forms.details.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.forms.details.adapter.FormViewModel
import com.branelor.hopewell.R

/** Binding of form_v2_details_fragment.xml. */
class FormV2DetailsFragmentBinding(root: View) : BaseBinding(root) {
    val title: TextView = root.findViewById(R.id.title)
    val backButton: View = root.findViewById(R.id.backButton)
    val privacyPolicyButton: View = root.findViewById(R.id.privacyPolicyButton)
    val nextButton: View = root.findViewById(R.id.nextButton)
    val submitButton: View = root.findViewById(R.id.submitButton)
    val requiredPendingLabel: View = root.findViewById(R.id.requiredPendingLabel)
    val rvQuestions: RecyclerView = root.findViewById(R.id.rvQuestions)

    /**
     * A plain field: setting it does not invalidate the binding, and bindViews is not overridden,
     * so nothing is bound from it.
     */
    var viewModel: FormViewModel? = null
}
