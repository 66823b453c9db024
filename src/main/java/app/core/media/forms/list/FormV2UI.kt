/*
 * A form's id, name and description, parcelable so FormDetailsArgs can carry it.
 */
package app.core.media.forms.list

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FormV2UI(val id: Long, val name: String, val description: String) : Parcelable
