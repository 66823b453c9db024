package com.branelor.attachments.provider.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A file of the attachment picker. */
@Parcelize
data class Attachment(val id: String, val url: String, val presigned_url: String, val name: String, val size: String) : Parcelable
