/*
 * Looks up the section menu's back button and class list and holds a view model. viewModel is a
 * plain property, so storing it binds nothing here.
 */
package app.base.common.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.utils.ClassSectionMenuViewModel
import com.branelor.hopewell.R

/** Binding of class_section_menu_fragment.xml. */
class ClassSectionMenuBinding(root: View) : BaseBinding(root) {
    val backButton: View = root.findViewById(R.id.backButton)
    val rvClassesSectionMenu: RecyclerView = root.findViewById(R.id.rvClassesSectionMenu)

    var viewModel: ClassSectionMenuViewModel? = null
}
