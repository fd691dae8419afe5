/*
 * Carries two boolean flags as a Parcelable with only getters. Each flag is written as one byte
 * and read back as true for any non-zero byte, in the fixed order of sign switch, then contact.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Switches the server sends with the signed-in user: the daily sign-in activity and contacts.
 */
public class AppConfigInfo implements Parcelable {

    public static final Creator<AppConfigInfo> CREATOR = new Creator<AppConfigInfo>() {
        @Override
        public AppConfigInfo createFromParcel(Parcel source) {
            return new AppConfigInfo(source);
        }

        @Override
        public AppConfigInfo[] newArray(int size) {
            return new AppConfigInfo[size];
        }
    };
    /**
     * Both flags stay false after the no-argument constructor, because nothing shown here sets
     * them.
     */
    private boolean signSwitchFlag;
    private boolean contactFlag;

    public AppConfigInfo() {
    }

    protected AppConfigInfo(Parcel in) {
        this.signSwitchFlag = in.readByte() != 0;
        this.contactFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the parcel constructor reads signSwitchFlag first, so swapping the order
        // on only one side swaps the two flags.
        dest.writeByte(signSwitchFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(contactFlag ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSignSwitchFlag() {
        return signSwitchFlag;
    }

    public boolean isContactFlag() {
        return contactFlag;
    }
}
