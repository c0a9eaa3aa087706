package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable

/** A profile tab: its category, which the backend lists by, and the filters it offers. */
class Tab(val tabCategory: Int, val filters: ArrayList<SubTabFilter>?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tabCategory)
        // This pairs with createTypedArrayList(SubTabFilter.CREATOR) below; a null list is written
        // as null and read back as null.
        dest.writeTypedList(filters)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Tab> {
            override fun createFromParcel(source: Parcel) = Tab(source.readInt(), source.createTypedArrayList(SubTabFilter.CREATOR))
            override fun newArray(size: Int): Array<Tab?> = arrayOfNulls(size)
        }
    }
}
