/*
 * Holds a picked video's file name and optional URI, both empty by default.
 */
package app.attachments.dialog

import android.net.Uri

data class VideoAttachment(
    val fileName: String = "",
    val uri: Uri? = null,
)
