/*
 * Arguments of the submit-assignment screen, rebuilt from its Bundle, and a listener that leaves
 * the screen by navigating up when invoked.
 */
package app.submit_assignment.viewmodel

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.fragment.findNavController

data class SubmitAssignmentArgs(val assignmentId: String) : NavArgs {
    companion object {
        /**
         * A bundle without an assignmentId string throws NullPointerException through !!.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SubmitAssignmentArgs(bundle.getString("assignmentId")!!)
    }
}

/** Leave despite unsaved changes. */
class ExitDialogListener(fragment: Fragment) : () -> Unit by { fragment.findNavController().navigateUp() }
