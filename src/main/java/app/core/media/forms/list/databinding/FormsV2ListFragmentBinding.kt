/*
 * Holds the toolbar and the forms RecyclerView of the list screen, together with the
 * FormsV2ViewModel handed to bind.
 */
package app.core.media.forms.list.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.core.media.forms.list.FormsV2ViewModel
import com.branelor.hopewell.R

/** Binding of forms_v2_list_fragment.xml. */
class FormsV2ListFragmentBinding(root: View) : BaseBinding(root) {
    val formsToolbar: Toolbar = root.findViewById(R.id.formsToolbar)
    val rvFormsList: RecyclerView = root.findViewById(R.id.rvFormsList)

    /**
     * The setter is private, so bind is the only way to set it.
     */
    var viewModel: FormsV2ViewModel? = null
        private set

    fun bind(viewModel: FormsV2ViewModel) {
        this.viewModel = viewModel
    }
}
