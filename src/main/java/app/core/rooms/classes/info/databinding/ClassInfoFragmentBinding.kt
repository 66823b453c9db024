/*
 * Binds the class info screen: the class name follows ClassInfoViewModel.classInfo, and the
 * teachers list sits beside it.
 */
package app.core.rooms.classes.info.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.core.rooms.classes.info.ClassInfoViewModel
import com.branelor.hopewell.R

/** Binding of class_info_fragment.xml: the class name. */
class ClassInfoFragmentBinding(root: View) : BaseBinding(root, 1) {
    val tvClassName: TextView = root.findViewById(R.id.tvClassName)
    val rvTeachers: RecyclerView = root.findViewById(R.id.rvTeachers)

    var viewModel: ClassInfoViewModel? = null
        set(value) {
            field = value
            // Each assignment invalidates the binding, so the name is read again from the new view
            // model.
            invalidateAll()
        }

    override fun bindViews() {
        // Observe slot 0 matches the one slot passed to BaseBinding. A null view model or class
        // leaves the text empty.
        tvClassName.text = observe(0, viewModel?.classInfo)?.name
    }
}
