/*
 * Holds one permission value for a batch co-owner, set once in the constructor. It parcels itself
 * by writing the object as a JSON string, which Gson reads back into a new instance.
 */
package co.classplus.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** What a co-owner of a batch may do: manage its resources (a STATUS value). Parcelled as its JSON. */
public class BatchCoownerSettings implements Parcelable {
    private int resourceManagementPermission;

    public BatchCoownerSettings(int resourceManagementPermission) {
        this.resourceManagementPermission = resourceManagementPermission;
    }

    public int getResourceManagementPermission() { return resourceManagementPermission; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes the int under its field name, for example
        // {"resourceManagementPermission":1}.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            // Gson builds the instance without calling the constructor, since the class has no
            // no-argument constructor.
            return new Gson().fromJson(in.readString(), BatchCoownerSettings.class);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };
}
