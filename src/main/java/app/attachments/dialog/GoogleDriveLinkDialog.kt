/*
 * Shows a bottom sheet where the user enters a Google Drive link, and hands the link back to the
 * caller through onLinkInserted. While the user types, the error state is cleared and the add
 * button is enabled only for network URLs. A click runs the separate isGoogleDriveURL check. If it
 * passes, the text goes to the callback and the sheet closes; if not, the field is marked as an
 * error and a notification is shown.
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
import app.attachments.dialog.databinding.GoogleDriveLinkDialogFragmentBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.base.DialogHost
import app.utils.isGoogleDriveURL
import app.utils.showNotification

class GoogleDriveLinkDialog : BottomSheetDialogFragment(), DialogHost {

    private lateinit var binding: GoogleDriveLinkDialogFragmentBinding

    /**
     * Must be assigned before the add button is clicked; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLinkInserted: (String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.ThemeOverlay_Branelor_BottomSheetDialog_NoResize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = GoogleDriveLinkDialogFragmentBinding.inflate(LayoutInflater.from(
            requireContext()))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.tieGoogleDriveLink.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tieGoogleDriveLink.isError = false
                // isNetworkUrl accepts only http and https URLs, so the button stays disabled for
                // any other text, including an empty field.
                binding.bAddLink.isEnabled = URLUtil.isNetworkUrl(s?.toString())
            }
        })

        binding.bAddLink.setOnClickListener {
            when {
                // Even when the button is enabled, text that fails isGoogleDriveURL is rejected
                // here and the sheet stays open.
                binding.tieGoogleDriveLink.text.toString().isGoogleDriveURL() -> {
                    onLinkInserted(binding.tieGoogleDriveLink.text.toString())
                    dismiss()
                }
                else -> {
                    binding.tieGoogleDriveLink.isError = true
                    binding.root.showNotification(R.string.google_drive_link_error, true)
                }
            }
        }

    }

}
