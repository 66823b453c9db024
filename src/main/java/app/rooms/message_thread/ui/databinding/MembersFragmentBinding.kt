/*
 * Holds the members RecyclerView, looked up by id from a root view that the caller inflates and
 * passes in.
 */
package app.rooms.message_thread.ui.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of members_fragment.xml. */
class MembersFragmentBinding(root: View) : BaseBinding(root) {
    val rvMembers: RecyclerView = root.findViewById(R.id.rvMembers)
}
