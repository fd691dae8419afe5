/*
 * Holds the coin balance and call minutes as two ints and carries them through an Android Parcel
 * as coins first and then minutes. Only the coins have a setter; minutes change only through
 * parcel reading or direct field filling.
 */
package com.zentafen.library.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's coin balance and call minutes; also posted when they change.
 */
public class UserCoinsMinutes implements Parcelable {

    public static final Creator<UserCoinsMinutes> CREATOR = new Creator<UserCoinsMinutes>() {
        @Override
        public UserCoinsMinutes createFromParcel(Parcel source) {
            return new UserCoinsMinutes(source);
        }

        @Override
        public UserCoinsMinutes[] newArray(int size) {
            return new UserCoinsMinutes[size];
        }
    };
    private int coins;
    private int minutes;

    /**
     * Both counts start at 0.
     */
    public UserCoinsMinutes() {
    }

    /**
     * Reads coins, then minutes, in the order writeToParcel writes them; reading them the other
     * way round would silently swap the two counts.
     */
    protected UserCoinsMinutes(Parcel in) {
        this.coins = in.readInt();
        this.minutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coins);
        dest.writeInt(minutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Changing coins here leaves minutes as they were.
     */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getMinutes() {
        return minutes;
    }
}
