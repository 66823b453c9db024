/*
 * Holds a picked document's file name and optional URI, both empty by default.
 */
package app.attachments.dialog

import android.net.Uri

data class Document(
    val fileName: String = "",
    val uri: Uri? = null,
)
