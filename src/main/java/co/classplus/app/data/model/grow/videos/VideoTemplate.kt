package co.classplus.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable

/** A video template the user can make a video from; it travels to the play screen in an Intent. */
class VideoTemplate(val id: Int, val title: String?, val thumbnailUrl: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(thumbnailUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoTemplate> {
            override fun createFromParcel(source: Parcel) =
                VideoTemplate(source.readInt(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<VideoTemplate?> = arrayOfNulls(size)
        }
    }
}
