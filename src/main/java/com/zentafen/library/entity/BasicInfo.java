package com.zentafen.library.entity;

import android.os.Parcel;

/**
 * A user record with its sign-up type and a preference of the app's own type P. Subclasses
 * parcel the preference themselves.
 */
public class BasicInfo<P> extends BaseUserInfo {

    protected int identityType;//1 邮箱注册
    protected P preference;

    public BasicInfo() {
    }

    protected BasicInfo(Parcel in) {
        super(in);
        this.identityType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(identityType);
    }

    public int getIdentityType() {
        return identityType;
    }

    public P getPreference() {
        return preference;
    }

    public void setPreference(P preference) {
        this.preference = preference;
    }
}
