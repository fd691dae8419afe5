/*
 * Holds the sign-in activity's on/off switch and its list of days, and exposes them only through
 * getters. Each day is parcelable on its own, so a single day can be passed between components
 * without the outer holder, which is not parcelable.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The daily sign-in activity: whether it runs, and its days.
 */
public class SignActivityInfo {
    private boolean enable;
    private ArrayList<DayInfo> dayInfoList;

    public boolean isEnable() {
        return enable;
    }

    /**
     * Returns the held list itself rather than a copy, so a caller's changes show for every holder
     * of this object. It is null when nothing was set.
     */
    public ArrayList<DayInfo> getDayInfoList() {
        return dayInfoList;
    }

    /**
     * One day of the activity: its number, the coins it gives and whether it is signed.
     */
    public static class DayInfo implements Parcelable {

        public static final Creator<DayInfo> CREATOR = new Creator<DayInfo>() {
            @Override
            public DayInfo createFromParcel(Parcel source) {
                return new DayInfo(source);
            }

            @Override
            public DayInfo[] newArray(int size) {
                return new DayInfo[size];
            }
        };
        private int day;
        private int coins;
        private boolean signFlag;

        public DayInfo() {
        }

        /**
         * Reads day, then coins, then the sign flag, in writeToParcel's order. The flag comes in
         * as one byte, and any non-zero value means signed.
         */
        protected DayInfo(Parcel in) {
            this.day = in.readInt();
            this.coins = in.readInt();
            this.signFlag = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(day);
            dest.writeInt(coins);
            // The boolean goes out as a byte, 1 for signed and 0 otherwise, because Parcel is
            // written here with bytes and the reader compares that byte with zero.
            dest.writeByte(signFlag ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getDay() {
            return day;
        }

        public int getCoins() {
            return coins;
        }

        public boolean isSignFlag() {
            return signFlag;
        }
    }
}
