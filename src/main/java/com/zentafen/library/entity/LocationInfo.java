/*
 * Holds a place's state, city and country names and its longitude and latitude as a plain mutable
 * holder. It has no parcel support of its own; BaseUserInfo parcels these five fields through the
 * getters and setters here.
 */
package com.zentafen.library.entity;

/**
 * A place: country, state and city names with coordinates; a coordinate of 0 means none.
 */
public class LocationInfo {
    private String stateName;
    private String cityName;
    private String countryName;
    private double longitude;
    private double latitude;

    public LocationInfo() {
    }

    /**
     * The arguments come as state, city, country, then longitude before latitude; passing latitude
     * first would swap the two coordinates with no error.
     */
    public LocationInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
        this.stateName = stateName;
        this.cityName = cityName;
        this.countryName = countryName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
