/*
 * Holds the user a card belongs to and whether it was liked, set at construction and fixed, plus
 * the nickname, avatar URL, VIP flag and gender, which are filled in through setters. All six
 * fields travel in an Android Parcel in one fixed order.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A like or a pass on a card, with what is shown of that user if it makes a match.
 */
public class LikeChooseInfo implements Parcelable {

    public static final Creator<LikeChooseInfo> CREATOR = new Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel source) {
            return new LikeChooseInfo(source);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };
    private String userId;
    private boolean like;
    private String nickName;
    private String avatarUrl;
    private boolean vipFlag;
    private int gender;

    /**
     * Only the id and the choice are set here; nickName and avatarUrl stay null, vipFlag false and
     * gender 0 until their setters run.
     */
    public LikeChooseInfo(String userId, boolean like) {
        this.userId = userId;
        this.like = like;
    }

    /**
     * Must read in the same order as writeToParcel writes: userId, like, nickName, avatarUrl,
     * vipFlag, gender. Swapping two reads would put values into the wrong fields without any
     * error.
     */
    protected LikeChooseInfo(Parcel in) {
        this.userId = in.readString();
        // Booleans travel as one byte each; any non-zero byte reads back as true.
        this.like = in.readByte() != 0;
        this.nickName = in.readString();
        this.avatarUrl = in.readString();
        this.vipFlag = in.readByte() != 0;
        this.gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeByte(like ? (byte) 1 : (byte) 0);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeByte(vipFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLike() {
        return like;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
