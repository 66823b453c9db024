/*
 * Reads the download dialog's "file" argument, the DocumentFile that navigateTo puts in the
 * bundle.
 */
package app.core.features.documents.ui

import android.os.Bundle
import androidx.navigation.NavArgs
import app.core.features.documents.data.remote.models.DocumentFile

data class DownloadFileDialogArgs(val file: DocumentFile) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = DownloadFileDialogArgs(bundle.getSerializable("file") as DocumentFile)
    }
}
