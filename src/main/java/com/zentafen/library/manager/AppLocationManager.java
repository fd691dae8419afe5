/*
 * Finds the device position from the fixes its location providers last recorded, without asking
 * for a new one. A single shared instance reads the location service through the app context.
 */
package com.zentafen.library.manager;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;

/**
 * The device's position as its location providers last knew it.
 */
public class AppLocationManager {
    private static final AppLocationManager instance = new AppLocationManager();

    public static AppLocationManager Instance() {
        return instance;
    }

    /**
     * The newest fix of the enabled providers; null without permission or fix.
     */
    @SuppressWarnings("MissingPermission")
    public Location getLastKnownLocation() {
        // Checks coarse location permission only; without it, the method returns null before
        // touching the location service.
        if (!UIHelper.isHasPermission(App.mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
            return null;
        }
        LocationManager manager = (LocationManager) App.mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's old fix is
        // never used.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time: a gps fix at time 1000 and a network fix at 1500
            // give the network fix. On equal times the first fix seen stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
