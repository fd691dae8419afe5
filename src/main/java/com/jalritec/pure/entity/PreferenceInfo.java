/*
 * Carries a preference between screens and to the server. Parcelable lets it travel in an Intent
 * or Bundle, and the setters fill it before it is sent. A Parcel stores values without names, so
 * the parcel constructor must read the fields in exactly the order writeToParcel writes them. A
 * new field has to go in at the same spot in both.
 */
package com.jalritec.pure.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's match and search preference. Every value but the coordinates is a comma-joined list
 * of dictionary ids; vipFlag is null when the search does not filter on it.
 */
public class PreferenceInfo implements Parcelable {

    /**
     * The platform finds this public static CREATOR by name when it rebuilds an instance from a
     * parcel.
     */
    public static final Parcelable.Creator<PreferenceInfo> CREATOR = new Parcelable.Creator<PreferenceInfo>() {
        @Override
        public PreferenceInfo createFromParcel(Parcel source) {
            return new PreferenceInfo(source);
        }

        @Override
        public PreferenceInfo[] newArray(int size) {
            // This only allocates the array; its elements stay null.
            return new PreferenceInfo[size];
        }
    };
    private String gender;
    private String ageRange;
    private String contactsGender;
    private String distanceType;
    /**
     * Boxed rather than boolean so that null, as well as true and false, survives the parcel round
     * trip and Gson serialization.
     */
    private Boolean vipFlag;
    private String zodiac;
    private String height;
    private String drinking;
    private String smoking;
    /**
     * The coordinates have setters only. They leave the object through writeToParcel or through
     * Gson, which reads fields directly.
     */
    private String latitude;
    private String longitude;

    /**
     * Leaves every field null until the setters fill it.
     */
    public PreferenceInfo() {
    }

    protected PreferenceInfo(Parcel in) {
        this.gender = in.readString();
        this.ageRange = in.readString();
        this.contactsGender = in.readString();
        this.distanceType = in.readString();
        // readValue with Boolean's class loader returns null, true or false, matching writeValue.
        // readString likewise gives back a null that writeString wrote.
        this.vipFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.zodiac = in.readString();
        this.height = in.readString();
        this.drinking = in.readString();
        this.smoking = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gender);
        dest.writeString(ageRange);
        dest.writeString(contactsGender);
        dest.writeString(distanceType);
        // writeValue writes a type tag before the value, so it can carry null where writeBoolean
        // could not.
        dest.writeValue(vipFlag);
        dest.writeString(zodiac);
        dest.writeString(height);
        dest.writeString(drinking);
        dest.writeString(smoking);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getContactsGender() {
        return contactsGender;
    }

    public void setContactsGender(String contactsGender) {
        this.contactsGender = contactsGender;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public Boolean getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(Boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
