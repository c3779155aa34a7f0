// Stand-in for Google Play services location: gets the fixes that FusedLocationProviderApi forwards.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
