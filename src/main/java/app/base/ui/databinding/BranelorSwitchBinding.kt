/*
 * Binds the switch's labels and background view.
 */
package app.base.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.base.databinding.BaseBinding
import com.branelor.hopewell.R

/** Binding of branelor_switch.xml, a merge layout: its views are children of the parent. */
class BranelorSwitchBinding(root: View) : BaseBinding(root) {
    val tvSchoolApp: TextView = root.findViewById(R.id.tvSchoolApp)
    val tvRooms: TextView = root.findViewById(R.id.tvRooms)
    val vBg: View = root.findViewById(R.id.vBg)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): BranelorSwitchBinding {
            inflater.inflate(R.layout.branelor_switch, parent, attachToParent)
            // A merge layout must be inflated with attachToParent true. Its views then become
            // children of parent, which serves as the binding's root for the lookups above.
            return BranelorSwitchBinding(parent)
        }
    }
}
