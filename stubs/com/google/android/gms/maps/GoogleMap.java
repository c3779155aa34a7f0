// Stand-in for Google Play services maps: a map that keeps its markers and camera and draws nothing.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Acts as the user tapping the marker: the listener gets it first, else the camera centres on it. */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveTo(new CameraPosition.Builder().target(marker.getPosition()).zoom(camera.zoom).build());
        return false;
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.position);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /** Nothing is drawn, so there is no traffic layer to show. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Nothing is drawn, so the map itself is never tapped. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void moveTo(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
    }
}
