/*
 * Carries a call event name and its channel id as a Parcelable, so it can be handed between
 * components. The parcel constructor reads the two strings back in the same order that
 * writeToParcel writes them, so the two methods must change together.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A call event to report to the server, with the call's channel.
 */
public class CallStatusInfo implements Parcelable {

    /**
     * Rebuilds instances from a parcel through the protected constructor. newArray only makes an
     * empty array of the requested size.
     */
    public static final Creator<CallStatusInfo> CREATOR = new Creator<CallStatusInfo>() {
        @Override
        public CallStatusInfo createFromParcel(Parcel source) {
            return new CallStatusInfo(source);
        }

        @Override
        public CallStatusInfo[] newArray(int size) {
            return new CallStatusInfo[size];
        }
    };
    private String event;
    private String channelId;

    public CallStatusInfo(String event, String channelId) {
        this.event = event;
        this.channelId = channelId;
    }

    protected CallStatusInfo(Parcel in) {
        this.event = in.readString();
        this.channelId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The event string goes first and channelId second, because the reader takes the first
        // string as the event.
        dest.writeString(event);
        dest.writeString(channelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEvent() {
        return event;
    }

    public String getChannelId() {
        return channelId;
    }
}
