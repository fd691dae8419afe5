/*
 * Holds one contact entry as an int type and a string value, carried through an Android Parcel as
 * type first and then value. It has getters only, so the values come from its Parcel constructor
 * or from whatever fills the fields directly.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of a user: its type (a ContactDataID id) and the account name.
 */
public class ProfileContactInfo implements Parcelable {

    public static final Creator<ProfileContactInfo> CREATOR = new Creator<ProfileContactInfo>() {
        @Override
        public ProfileContactInfo createFromParcel(Parcel source) {
            return new ProfileContactInfo(source);
        }

        @Override
        public ProfileContactInfo[] newArray(int size) {
            return new ProfileContactInfo[size];
        }
    };
    private int type;
    private String value;

    /**
     * Leaves type at 0 and value null.
     */
    public ProfileContactInfo() {
    }

    /**
     * Reads type, then value, in the order writeToParcel writes them.
     */
    protected ProfileContactInfo(Parcel in) {
        this.type = in.readInt();
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
