/*
 * User record that adds a face status, three tokens, a chat flag, an AppConfigInfo and a
 * UserCoinsMinutes to DistBasicInfo, and carries them through Android Parcels. The Parcel
 * constructor reads the parent's fields first and then its own, in exactly the order writeToParcel
 * writes them, so the two must change together.
 */
package com.jalritec.pure.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.event.UserCoinsMinutes;

public class AppUserInfo extends DistBasicInfo {

    /**
     * Android looks up this static CREATOR to rebuild the object, and declaring it here makes the
     * result an AppUserInfo rather than a parent type.
     */
    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };
    private boolean chatFlag;//用户在跟别人聊天中的是有本用户红点
    private int faceFlag;//人脸认证状态:0 认证 1 未认证
    private String pushToken;//用户的Firebase token
    private String token;//用来登陆其他服务的token
    private String ryToken;//融云token
    private AppConfigInfo configInfo;
    private UserCoinsMinutes coinsMinutes;

    /**
     * Leaves every field of this class at zero, false or null.
     */
    public AppUserInfo() {
    }

    public AppUserInfo(Parcel in) {
        super(in);
        this.faceFlag = in.readInt();
        this.pushToken = in.readString();
        this.token = in.readString();
        this.ryToken = in.readString();
        // Any non-zero byte reads as true, and writeToParcel stores 1 or 0.
        this.chatFlag = in.readByte() != 0;
        // A null written by writeParcelable comes back as null here, so configInfo and
        // coinsMinutes may be null after unparceling.
        this.configInfo = in.readParcelable(AppConfigInfo.class.getClassLoader());
        this.coinsMinutes = in.readParcelable(UserCoinsMinutes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the super(in) call that opens the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.faceFlag);
        dest.writeString(this.pushToken);
        dest.writeString(this.token);
        dest.writeString(this.ryToken);
        dest.writeByte(this.chatFlag ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.configInfo, flags);
        dest.writeParcelable(this.coinsMinutes, flags);
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public UserCoinsMinutes getCoinsMinutes() {
        return coinsMinutes;
    }

    public void setCoinsMinutes(UserCoinsMinutes coinsMinutes) {
        this.coinsMinutes = coinsMinutes;
    }

    public AppConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(AppConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
