// Stand-in for Google Play services maps: what GoogleMap.addMarker places.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Nothing is drawn, so the icon's anchor point is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
