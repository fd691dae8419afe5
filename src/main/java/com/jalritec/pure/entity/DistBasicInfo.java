/*
 * Extends the shared BasicInfo, typed with PreferenceInfo, with a third-party openId and a
 * moreGender text. It writes both, plus the inherited preference, into Parcels after the parent's
 * fields. AppUserInfo parcels its own fields after these, so the whole chain shares the sequence
 * in writeToParcel and the Parcel constructor.
 */
package com.jalritec.pure.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BasicInfo;

public class DistBasicInfo extends BasicInfo<PreferenceInfo> {

    public static final Parcelable.Creator<DistBasicInfo> CREATOR = new Parcelable.Creator<DistBasicInfo>() {
        @Override
        public DistBasicInfo createFromParcel(Parcel source) {
            return new DistBasicInfo(source);
        }

        @Override
        public DistBasicInfo[] newArray(int size) {
            return new DistBasicInfo[size];
        }
    };
    private String openId;//第三方登录openId
    private String moreGender;

    public DistBasicInfo() {
    }

    public DistBasicInfo(int identityType) {
        // Sets only the inherited identityType, so openId and moreGender stay null.
        this.identityType = identityType;
    }

    public DistBasicInfo(int identityType, String openId, String nickName) {
        this(identityType);
        this.openId = openId;
        // The nickname is set through the parent's setter rather than through a field of this
        // class.
        super.setNickName(nickName);
    }

    public DistBasicInfo(Parcel in) {
        super(in);
        this.openId = in.readString();
        this.moreGender = in.readString();
        // preference is inherited, yet it is read here, last, to match its position in
        // writeToParcel.
        this.preference = in.readParcelable(PreferenceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.openId);
        dest.writeString(this.moreGender);
        dest.writeParcelable(this.preference, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getMoreGender() {
        return moreGender;
    }

    public void setMoreGender(String moreGender) {
        this.moreGender = moreGender;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
