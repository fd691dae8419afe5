/*
 * Holds one profile detail entry that is fixed once built: the three-argument constructor or the
 * parcel sets its fields, and only getters follow.
 */
package com.jalritec.pure.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One profile detail: its dictionary id or bedroom item code, its type (1 detail, 2 bedroom) and
 * its value (comma-joined ids, or "0"/"1"/"2" for a bedroom item).
 */
public class ProfileDetailInfo implements Parcelable {

    public static final Parcelable.Creator<ProfileDetailInfo> CREATOR = new Parcelable.Creator<ProfileDetailInfo>() {
        @Override
        public ProfileDetailInfo createFromParcel(Parcel source) {
            return new ProfileDetailInfo(source);
        }

        @Override
        public ProfileDetailInfo[] newArray(int size) {
            return new ProfileDetailInfo[size];
        }
    };
    private int code;
    private int type;
    private String value;

    /**
     * Leaves code and type at 0 and value null, so type matches neither 1 nor 2.
     */
    public ProfileDetailInfo() {
    }

    public ProfileDetailInfo(int code, int type, String value) {
        this.code = code;
        this.type = type;
        this.value = value;
    }

    /**
     * Reads in writeToParcel's order. Swapping the two readInt calls would not fail; it would
     * silently exchange code and type.
     */
    protected ProfileDetailInfo(Parcel in) {
        this.code = in.readInt();
        this.type = in.readInt();
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
