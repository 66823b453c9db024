/*
 * Downloads the file given in the navigation arguments through the system DownloadManager, while a
 * full-width dialog stays on screen. onViewCreated gets the manager, builds a completion receiver
 * and registers it, then enqueues the request and stores its id. The receiver ignores broadcasts
 * for other ids, shows a toast on success and dismisses the dialog. The cancel button removes the
 * download by the same id. The receiver is unregistered when the fragment is destroyed.
 */
package com.branelor.app.documents.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import app.core.features.databinding.DocumentsDownloadDialogFragmentBinding
import app.core.features.documents.ui.DownloadFileDialogArgs
import com.branelor.hopewell.R

class DownloadFileDialog : DialogFragment() {

    private lateinit var binding: DocumentsDownloadDialogFragmentBinding
    private val args: DownloadFileDialogArgs by navArgs()
    /**
     * Stays -1 until enqueue returns, and -1 is also the receiver's fallback when a broadcast has
     * no id extra.
     */
    private var downloadId: Long = -1
    lateinit var downloadManager: DownloadManager
    /**
     * Assigned in onViewCreated, so onDestroy depends on that having run before it unregisters
     * this receiver.
     */
    lateinit var onDownloadComplete: BroadcastReceiver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DocumentsDownloadDialogFragmentBinding.inflate(inflater).apply {
        file = args.file
    }.also {
        binding = it
    }.root

    // The view is the dialog's content before onViewCreated, so the feature is requested here.
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onDestroy() {
        super.onDestroy()
        requireActivity().unregisterReceiver(onDownloadComplete)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val file = args.file

        with(binding) {
            btnCancel.setOnClickListener {
                // Removing by id cancels the download and deletes its entry from the manager.
                downloadManager.remove(downloadId)
                dialog?.dismiss()
            }
        }

        downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        onDownloadComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1L
                if (downloadId == id) {
                    val query = DownloadManager.Query().setFilterById(id)
                    val cursor = downloadManager.query(query)
                    // No row is found once the entry has been removed, and then no toast is shown.
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        val status = cursor.getInt(columnIndex)
                        if (status == DownloadManager.STATUS_SUCCESSFUL)
                            Toast.makeText(
                                requireContext(),
                                R.string.success_file_download,
                                Toast.LENGTH_SHORT
                            ).show()
                    }
                    // The dialog is dismissed for any final status, so a failed download closes it
                    // without a message.
                    cursor.close()
                    dialog?.dismiss()
                }
            }
        }

        with(dialog) {
            this?.apply {
                // Back presses and outside touches cannot dismiss the dialog, so only cancel or
                // completion closes it.
                setCancelable(false)
                window?.apply {
                    val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(window?.attributes)
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    attributes = layoutParams
                    setBackgroundDrawableResource(android.R.color.transparent)
                }
            }
        }

        with(file) {
            // Registered before enqueue, so a completion broadcast cannot arrive before the
            // receiver exists.
            requireContext().registerReceiver(
                onDownloadComplete,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
            // Only spaces are encoded, so "a b.pdf" becomes "a%20b.pdf" and other characters pass
            // through unchanged.
            val request = DownloadManager.Request(Uri.parse(url.replace(" ", "%20"))).apply {
                setAllowedOverRoaming(true)
                setVisibleInDownloadsUi(true)
                // For example, name "report" with extension "pdf" gives "report.pdf", used both as
                // the title and as the file name in public Downloads.
                setTitle(String.format("%s.%s", fileName, fileExtension))
                setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    String.format("%s.%s", fileName, fileExtension)
                )
            }

            // The returned id is what both the receiver and the cancel button match against.
            downloadId = downloadManager.enqueue(request)
        }
    }
}
