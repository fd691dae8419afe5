// Stand-in for Google Maps (play-services-maps), which cannot draw without Google Play services:
// makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds);
    }
}
