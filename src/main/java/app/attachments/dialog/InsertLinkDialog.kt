/*
 * Shows a bottom sheet for entering any web link and hands it back through onLinkInserted. While
 * the user types, any edit clears the error state, and the add button is enabled only when the
 * text is a network URL. On click, the text is checked again with the same isNetworkUrl test. If
 * it passes, the text goes to the callback and the sheet closes; if not, the field is flagged and
 * a notification is shown.
 */
package app.attachments.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.branelor.hopewell.R
import app.attachments.dialog.databinding.InsertLinkDialogFragmentBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.base.DialogHost
import app.utils.showNotification

class InsertLinkDialog : BottomSheetDialogFragment(), DialogHost {

    private lateinit var binding: InsertLinkDialogFragmentBinding

    /**
     * The caller must set this before a click, because reading it unset throws.
     */
    lateinit var onLinkInserted: (String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called here because a DialogFragment style has to be set before its dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.ThemeOverlay_Branelor_BottomSheetDialog_NoResize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = InsertLinkDialogFragmentBinding.inflate(LayoutInflater.from(
            requireContext()))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.tieLink.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.tieLink.isError = false
                // Only http or https text enables the button; empty or null text leaves it
                // disabled.
                binding.bAddLink.isEnabled = URLUtil.isNetworkUrl(s?.toString())
            }
        })

        binding.bAddLink.setOnClickListener {
            when {
                URLUtil.isNetworkUrl(binding.tieLink.text.toString()) -> {
                    // The field text is passed on exactly as typed, without trimming.
                    onLinkInserted(binding.tieLink.text.toString())
                    dismiss()
                }
                else -> {
                    binding.tieLink.isError = true
                    binding.root.showNotification(R.string.link_error, true)
                }
            }
        }
    }

}
