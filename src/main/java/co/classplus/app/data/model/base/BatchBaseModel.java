/*
 * Holds a batch's id, code, owner and active flag, which are read only through getters and filled
 * by Gson. Parcelling writes the whole object as one JSON string and reads it back the same way.
 */
package co.classplus.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A batch as the resources screen needs it: its id, code, owner and whether it is active. Parcelled as its JSON. */
public class BatchBaseModel implements Parcelable {
    private int batchId;
    private String batchCode;
    private int ownerId;
    /**
     * Stays 1 when the JSON has no isActive value, because Gson keeps the initial value of a field
     * it does not find.
     */
    private int isActive = 1;

    public int getBatchId() { return batchId; }

    public String getBatchCode() { return batchCode; }

    public int getOwnerId() { return ownerId; }

    public int getIsActive() { return isActive; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatchBaseModel> CREATOR = new Creator<BatchBaseModel>() {
        @Override
        public BatchBaseModel createFromParcel(Parcel in) {
            // Must mirror writeToParcel, which writes one string that is parsed back here with
            // Gson.
            return new Gson().fromJson(in.readString(), BatchBaseModel.class);
        }

        @Override
        public BatchBaseModel[] newArray(int size) {
            return new BatchBaseModel[size];
        }
    };
}
