package app.core.features.chat.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the room's screens: off while the open documents folder is empty. */
class ChatViewModel : ViewModel() {
    val isChatEnabled = MutableLiveData(true)
}
