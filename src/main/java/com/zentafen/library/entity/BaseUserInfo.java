/*
 * Describes a user record and flattens it, together with the five place fields it inherits, into
 * an Android Parcel and back. LocationInfo is not Parcelable itself, so writeToParcel and the
 * Parcel constructor carry its fields through the inherited getters and setters. Subclasses such
 * as BasicInfo and ObjectUserInfo call these two methods first and then add their own fields, so
 * the order here fixes the start of every subclass's parcel. getCropUrl builds an avatar URL from
 * the stored avatar.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields every user record shares, on top of its location.
 */
public class BaseUserInfo extends LocationInfo implements Parcelable {

    /**
     * Rebuilds a plain BaseUserInfo; a subclass needs its own CREATOR to come back as its own
     * type.
     */
    public static final Creator<BaseUserInfo> CREATOR = new Creator<BaseUserInfo>() {
        @Override
        public BaseUserInfo createFromParcel(Parcel source) {
            return new BaseUserInfo(source);
        }

        @Override
        public BaseUserInfo[] newArray(int size) {
            return new BaseUserInfo[size];
        }
    };
    private String userId;
    private String nickName;
    private int gender;
    private String avatar;
    private boolean vipFlag;
    private String birthday;//MM-dd-yyyy
    private int state;//0 正常 1 马甲地址 4 礼物索要限制
    private String cardId;

    public BaseUserInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the inherited state, city and country
     * names, then longitude and latitude, then this class's fields. Any change to one side must be
     * made on the other, and subclass reads that follow super(in) shift with it.
     */
    protected BaseUserInfo(Parcel in) {
        setStateName(in.readString());
        setCityName(in.readString());
        setCountryName(in.readString());
        setLongitude(in.readDouble());
        setLatitude(in.readDouble());
        this.userId = in.readString();
        this.nickName = in.readString();
        this.gender = in.readInt();
        this.avatar = in.readString();
        // The flag travels as one byte; any non-zero byte reads back as true.
        this.vipFlag = in.readByte() != 0;
        this.birthday = in.readString();
        this.state = in.readInt();
        this.cardId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStateName());
        dest.writeString(getCityName());
        dest.writeString(getCountryName());
        dest.writeDouble(getLongitude());
        dest.writeDouble(getLatitude());
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeString(avatar);
        dest.writeByte(vipFlag ? (byte) 1 : (byte) 0);
        dest.writeString(birthday);
        dest.writeInt(state);
        dest.writeString(cardId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCropUrl(int size) {
        return cropUrl(avatar, size);
    }

    /**
     * The image URL asking the server for a square crop of the given size; empty without a URL.
     */
    static String cropUrl(String url, int size) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        // Appends the size with "&" if the URL already has a query, else with "?": "a.jpg" and 200
        // give "a.jpg?size=200", while "a.jpg?v=1" gives "a.jpg?v=1&size=200". A URL that already
        // holds a size parameter gets a second one.
        return url + (url.contains("?") ? "&" : "?") + "size=" + size;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getState() {
        return state;
    }

    public String getCardId() {
        return cardId;
    }
}
