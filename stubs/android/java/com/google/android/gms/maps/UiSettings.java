// Stand-in for Google Maps (play-services-maps), which cannot draw without Google Play services:
// the gestures a map allows.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
