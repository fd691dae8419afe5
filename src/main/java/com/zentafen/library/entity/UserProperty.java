/*
 * Holds one profile property: a title resource id, a dictionary id, the chosen value and whether
 * several choices are allowed. It travels through an Android Parcel as these four fields in a
 * fixed order. It has getters only, so a change means building a new instance.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One editable profile property: its title, its dictionary id, the chosen ids (null when not
 * given) and whether several may be chosen.
 */
public class UserProperty implements Parcelable {

    public static final Creator<UserProperty> CREATOR = new Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel source) {
            return new UserProperty(source);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };
    private int titleResId;
    private int dataID;
    private String value;
    private boolean multiple;

    /**
     * For a property with no choice yet; value is stored as null.
     */
    public UserProperty(int titleResId, int dataID, boolean multiple) {
        this(titleResId, dataID, null, multiple);
    }

    public UserProperty(int titleResId, int dataID, String value, boolean multiple) {
        this.titleResId = titleResId;
        this.dataID = dataID;
        this.value = value;
        this.multiple = multiple;
    }

    /**
     * Reads titleResId, dataID, value, multiple in the order writeToParcel writes them; the flag's
     * non-zero byte reads back as true.
     */
    protected UserProperty(Parcel in) {
        this.titleResId = in.readInt();
        this.dataID = in.readInt();
        this.value = in.readString();
        this.multiple = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResId);
        dest.writeInt(dataID);
        dest.writeString(value);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(multiple ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDataID() {
        return dataID;
    }

    public String getValue() {
        return value;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
