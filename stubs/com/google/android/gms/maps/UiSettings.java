// Stand-in for Google Play services maps: the map's controls and gestures, which a map that draws nothing lacks.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
