// Stand-in for Google Play services location: the fused provider, handed on to android.location.LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The last GPS fix, else the last network one, else null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Asks GPS for a fix every interval of the request and forwards each one; a listener asked for again is replaced. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        forwards.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
        }
    }

    /** Fails as the real API does: on a client not yet connected, or with no location permission. */
    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context context = client.getContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
