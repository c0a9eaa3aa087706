package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable

/** A filter a profile tab offers, named by its key (such as "dateRange" or "batchIdColl"). */
class SubTabFilter(val key: String?) : Parcelable {
    /**
     * Only the key crosses the parcel; writeString and readString carry a null key through as
     * null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubTabFilter> {
            override fun createFromParcel(source: Parcel) = SubTabFilter(source.readString())
            override fun newArray(size: Int): Array<SubTabFilter?> = arrayOfNulls(size)
        }
    }
}
