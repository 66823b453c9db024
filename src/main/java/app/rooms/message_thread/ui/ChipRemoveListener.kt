/*
 * Handles a click that removes one recipient. The recipient is dropped from the view model's
 * selectedRecipients and its chip from the chip group. If recipients remain, findChatThread is
 * launched with their ids; if none remain, threadState goes to NewThread.
 */
package app.rooms.message_thread.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.rooms.message_thread.ui.models.ParticipantUI
import com.branelor.rooms.message_thread.ui.MessageThreadFragment
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch

class ChipRemoveListener(
    private val fragment: MessageThreadFragment,
    private val recipient: ParticipantUI,
    private val chip: Chip
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.viewModel.let { vm ->
            val currentRecipients: MutableList<ParticipantUI> = vm.selectedRecipients.value.toMutableList()

            // Only the first equal entry is removed, and its isSelected flag is cleared. A
            // recipient that is not in the list changes nothing.
            if (currentRecipients.contains(recipient)) {
                recipient.isSelected.set(false)
                currentRecipients.remove(recipient)
            }

            vm.selectedRecipients.value = currentRecipients
            if (vm.selectedRecipients.value.isNotEmpty()) {
                vm.selectedRecipients.value.map { it.id }.also {
                    // launch returns at once, so onRecipientsChanged runs before the thread lookup
                    // finishes.
                    vm.viewModelScope.launch {
                        findChatThread(vm, it)
                    }
                }
                vm.onRecipientsChanged()
            } else {
                vm.threadState
                    .postValue(MessageThreadViewModel.ThreadState.NewThread)
            }
        }
        // The chip is removed in every case, even when the recipient was not in the selection.
        fragment.binding.chipGroup.removeView(chip)
    }
}
