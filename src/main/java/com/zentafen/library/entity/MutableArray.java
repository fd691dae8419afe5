/*
 * Holds one dictionary row as three strings and carries them through an Android Parcel in a fixed
 * order: id, key, extra. Only id and key have getters.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dictionary row: its id (the code), its key (the label) and an optional extra.
 */
public class MutableArray implements Parcelable {

    public static final Creator<MutableArray> CREATOR = new Creator<MutableArray>() {
        @Override
        public MutableArray createFromParcel(Parcel source) {
            return new MutableArray(source);
        }

        @Override
        public MutableArray[] newArray(int size) {
            return new MutableArray[size];
        }
    };
    private String id;
    private String key;
    private String extra;

    /**
     * Arguments come in the order id, key, extra, the same order they are parcelled in; extra may
     * be null.
     */
    public MutableArray(String id, String key, String extra) {
        this.id = id;
        this.key = key;
        this.extra = extra;
    }

    /**
     * Reads id, key, extra in the order writeToParcel writes them; a null string that was written
     * reads back as null.
     */
    protected MutableArray(Parcel in) {
        this.id = in.readString();
        this.key = in.readString();
        this.extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
