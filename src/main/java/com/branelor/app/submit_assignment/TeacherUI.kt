/*
 * Holds a teacher's display data as a Parcelable with hand-written parceling. writeToParcel and
 * createFromParcel must handle the five strings in the same order, because the fields are read
 * back by position.
 */
package com.branelor.app.submit_assignment

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TeacherUI(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val avatarUrl: String = "",
    val userId: String = "",
) : Parcelable {
    /**
     * For example, "Ada" and "Lee" give "Ada Lee"; two empty names give a single space.
     */
    val fullName: String
        get() = "$firstName $lastName"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(avatarUrl)
        dest.writeString(userId)
    }

    companion object CREATOR : Parcelable.Creator<TeacherUI> {
        /**
         * Reads the strings in the same order they were written. The !! would throw on a null
         * string, which writeToParcel never writes because every field is non-null.
         */
        override fun createFromParcel(parcel: Parcel): TeacherUI = with(parcel) {
            TeacherUI(
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
                readString()!!,
            )
        }

        override fun newArray(size: Int): Array<TeacherUI?> = arrayOfNulls(size)
    }
}
