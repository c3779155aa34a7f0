// Stand-in for Google Play services maps: a marker icon, kept as the drawable resource it comes from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
