package com.zentafen.library.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zentafen.library.application.App;

/**
 * The device's position as its location providers last knew it.
 */
public class AppLocationManager {
    private static final AppLocationManager instance = new AppLocationManager();

    public static AppLocationManager Instance() {
        return instance;
    }

    /**
     * The newest fix of the enabled providers; null when there is none or no permission.
     */
    public Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) App.mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
