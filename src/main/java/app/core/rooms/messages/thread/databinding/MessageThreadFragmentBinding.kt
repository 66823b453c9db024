/*
 * Binds the message thread screen. Three observed sources (state, thread name and thread) decide
 * which views show, and typing in the recipient field starts a recipient search through the view
 * model. The style setters apply text appearances whenever they are assigned.
 */
package app.core.rooms.messages.thread.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.core.base.databinding.BaseBinding
import app.rooms.message_thread.ui.MessageThreadViewModel
import app.rooms.message_thread.ui.MessageThreadViewModel.ThreadState
import com.branelor.hopewell.R
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout

/** Binding of message_thread_fragment.xml: recipients or thread name by state; typing a recipient searches. */
class MessageThreadFragmentBinding(root: View) : BaseBinding(root, 3) {
    val chipGroup: ChipGroup = root.findViewById(R.id.chipGroup)
    val etRecipient: EditText = root.findViewById(R.id.etRecipient)
    val tvThreadName: TextView = root.findViewById(R.id.tvThreadName)
    val btnAddMembers: Button = root.findViewById(R.id.btnAddMembers)
    val rvRecipient: RecyclerView = root.findViewById(R.id.rvRecipient)
    val rvMessages: RecyclerView = root.findViewById(R.id.rvMessages)
    val containerForm: TextInputLayout = root.findViewById(R.id.containerForm)

    var headerStyle = 0
        set(value) {
            field = value
            // value is a text appearance style resource; the initial 0 is never applied, because
            // only an assignment runs the setter.
            TextViewCompat.setTextAppearance(tvThreadName, value)
        }

    var bodyStyle = 0
        set(value) {
            field = value
            TextViewCompat.setTextAppearance(etRecipient, value)
        }

    var viewModel: MessageThreadViewModel? = null
        set(value) {
            field = value
            // The watcher keeps the view model passed in here, so typed text searches through it.
            // A null value registers a watcher that does nothing.
            etRecipient.doAfterTextChanged { value?.searchRecipients(it.toString()) }
            invalidateAll()
        }

    /**
     * Observe slots 0 to 2 match the 3 passed to BaseBinding.
     */
    override fun bindViews() {
        val state = observe(0, viewModel?.threadState)
        tvThreadName.text = observe(1, viewModel?.threadName)
        // An existing thread shows its name and hides the chips and the recipient field. Searching
        // shows the recipient list in place of the messages, and any other state shows the chips,
        // the recipient field and the messages.
        tvThreadName.isVisible = state == ThreadState.ExistingThread
        chipGroup.isVisible = state != ThreadState.ExistingThread
        etRecipient.isVisible = state != ThreadState.ExistingThread
        rvRecipient.isVisible = state == ThreadState.SearchingRecipients
        rvMessages.isVisible = state != ThreadState.SearchingRecipients
        // The button shows only when the observed thread has a non-null, non-empty id.
        btnAddMembers.isVisible = !observe(2, viewModel?.thread)?.id.isNullOrEmpty()
    }
}
