/*
 * Wraps one link URL as a Parcelable so it can be put into a Bundle.
 */
package app.attachments.dialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Link(
    val url: String = ""
) : Parcelable
