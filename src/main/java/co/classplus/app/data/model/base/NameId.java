/*
 * Carries an id, a name and a selected flag, and parcels them field by field. Only the flag can
 * change after construction.
 */
package co.classplus.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

/** A named item with an id, such as a tag, and whether the user selected it. */
public class NameId implements Parcelable {
    private int id;
    private String name;
    private boolean isSelected;

    public NameId(int id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }

    protected NameId(Parcel in) {
        // Reads in the same order that writeToParcel writes: id, then name, then the flag as an
        // int, where 1 means true. Changing the order on one side without the other mixes up the
        // fields.
        this(in.readInt(), in.readString(), in.readInt() == 1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Booleans are written as 1 or 0 so that the Parcel holds plain ints.
        dest.writeInt(isSelected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };
}
