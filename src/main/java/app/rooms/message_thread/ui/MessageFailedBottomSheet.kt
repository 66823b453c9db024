/*
 * Shows a bottom sheet with retry and cancel buttons. Each button runs its optional callback, and
 * a null callback makes the click do nothing. The listeners do not dismiss the sheet themselves.
 */
package app.rooms.message_thread.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.rooms.message_thread.ui.databinding.MessageFailedBottomSheetDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MessageFailedBottomSheet : BottomSheetDialogFragment() {

    lateinit var binding: MessageFailedBottomSheetDialogBinding
    /**
     * These are plain fields, not saved state. A fragment that the system recreates has them null
     * until they are set again.
     */
    var onRetry: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding: MessageFailedBottomSheetDialogBinding = MessageFailedBottomSheetDialogBinding
            .inflate(layoutInflater,
                view as ViewGroup?,
                false
            )
        // binding is set here, so onViewCreated and later code can use it.
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.retryButton.setOnClickListener {
            onRetry?.invoke()
        }

        binding.cancelButton.setOnClickListener {
            onCancel?.invoke()
        }
    }
}
