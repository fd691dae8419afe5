/*
 * User entry that adds an albums number, a distance, an online status and a recent-activity flag
 * to ObjectUserInfo, and moves them through Android Parcels. Its only constructor takes a Parcel,
 * so Java supplies no no-argument one, and every instance is built from a Parcel.
 */
package com.jalritec.pure.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.ObjectUserInfo;

public class SearchInfo extends ObjectUserInfo {

    public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel source) {
            return new SearchInfo(source);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
    private int albums;
    private double distance;
    private int onlineStatus;
    private boolean recentlyActiveFlag;//true 最近活跃 false 不是最近活跃

    public SearchInfo(Parcel in) {
        super(in);
        this.albums = in.readInt();
        // The Parcel order is albums, onlineStatus, distance, then the flag, not the field
        // declaration order, and writeToParcel must keep this same sequence.
        this.onlineStatus = in.readInt();
        this.distance = in.readDouble();
        // Any non-zero byte is true, and the writer stores 1 or 0.
        this.recentlyActiveFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.albums);
        dest.writeInt(this.onlineStatus);
        dest.writeDouble(this.distance);
        dest.writeByte(this.recentlyActiveFlag ? (byte) 1 : (byte) 0);
    }

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isRecentlyActiveFlag() {
        return recentlyActiveFlag;
    }

    public void setRecentlyActiveFlag(boolean recentlyActiveFlag) {
        this.recentlyActiveFlag = recentlyActiveFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
