package com.branelor.attachments

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import app.core.attachments.storage.model.AttachmentEntity

/** The attachment viewer: the attachments work builds it. */
class AttachmentViewerFragment : Fragment() {
    companion object {
        fun navigateToViewer(navController: NavController, attachments: List<AttachmentEntity>, position: Int) {}
    }
}
