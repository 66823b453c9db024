/*
 * Attachment record whose fields all default to empty strings; @Keep stops shrinkers from renaming
 * it.
 */
package com.branelor.rooms.message_thread.provider.domain.models

import androidx.annotation.Keep

@Keep
data class Attachment(
    val id: String =  "",
    val altText: String =  "",
    val fileName: String = "",
    val mimeType: String = "",
    val url: String = "",
)
