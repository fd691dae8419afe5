/*
 * Holds one album photo URL as a Parcelable, so it can be passed between components. getCropUrl
 * passes that URL and the requested size to BaseUserInfo.cropUrl.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a user's album.
 */
public class AlbumInfo implements Parcelable {

    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return new AlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };
    private String url;

    public AlbumInfo() {
    }

    protected AlbumInfo(Parcel in) {
        // Reads back the single string that writeToParcel writes, so the two methods must stay in
        // step.
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCropUrl(int size) {
        return BaseUserInfo.cropUrl(url, size);
    }

    public String getUrl() {
        return url;
    }
}
