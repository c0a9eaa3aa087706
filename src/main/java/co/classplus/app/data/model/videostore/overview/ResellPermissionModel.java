/*
 * An immutable key and status pair that can travel in a Parcel. writeToParcel writes the key and
 * then the status, and CREATOR reads them back in that same order through the constructor.
 */
package co.classplus.app.data.model.videostore.overview;

import android.os.Parcel;
import android.os.Parcelable;

/** One permission a course shares with resellers: its key and status. */
public class ResellPermissionModel implements Parcelable {
    private final String key;
    private final int status;

    public ResellPermissionModel(String key, int status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If these two writes are reordered, createFromParcel must change the same way, or the
        // string would be read as an int.
        dest.writeString(key);
        dest.writeInt(status);
    }

    public static final Creator<ResellPermissionModel> CREATOR = new Creator<ResellPermissionModel>() {
        @Override
        public ResellPermissionModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readString runs before readInt.
            return new ResellPermissionModel(in.readString(), in.readInt());
        }

        @Override
        public ResellPermissionModel[] newArray(int size) {
            return new ResellPermissionModel[size];
        }
    };
}
