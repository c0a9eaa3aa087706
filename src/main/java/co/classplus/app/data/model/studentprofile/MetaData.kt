/*
 * Carries a profile owner's id and name through an Android Parcel, so writeToParcel and CREATOR
 * must use the same field order.
 */
package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable

/** The user a profile belongs to: id and name. */
class MetaData(val userId: Int, val name: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MetaData> {
            // Kotlin evaluates arguments left to right, so readInt runs before readString,
            // matching how writeToParcel writes the id and then the name.
            override fun createFromParcel(source: Parcel) = MetaData(source.readInt(), source.readString())
            override fun newArray(size: Int): Array<MetaData?> = arrayOfNulls(size)
        }
    }
}
