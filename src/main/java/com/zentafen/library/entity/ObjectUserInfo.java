/*
 * Adds no fields to BaseUserInfo; it exists so that its own CREATOR rebuilds an ObjectUserInfo and
 * not a plain BaseUserInfo when it comes out of a Parcel.
 */
package com.zentafen.library.entity;

import android.os.Parcel;

/**
 * Another user as lists, contacts, messages and calls show them.
 */
public class ObjectUserInfo extends BaseUserInfo {

    public static final Creator<ObjectUserInfo> CREATOR = new Creator<ObjectUserInfo>() {
        @Override
        public ObjectUserInfo createFromParcel(Parcel source) {
            return new ObjectUserInfo(source);
        }

        @Override
        public ObjectUserInfo[] newArray(int size) {
            return new ObjectUserInfo[size];
        }
    };

    public ObjectUserInfo() {
    }

    /**
     * The parent reads every inherited field in its fixed order; nothing more follows in the
     * parcel.
     */
    protected ObjectUserInfo(Parcel in) {
        super(in);
    }
}
