// Stand-in for Google Play services maps: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public class Marker {
    private final String id;
    private final String title;
    /**
     * The position is fixed when the marker is made, unlike the Google Maps marker, which
     * setPosition can move.
     */
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
