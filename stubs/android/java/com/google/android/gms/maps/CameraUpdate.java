// Stand-in for Google Maps (play-services-maps), which cannot draw without Google Play services:
// a camera move, the bounds it shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
