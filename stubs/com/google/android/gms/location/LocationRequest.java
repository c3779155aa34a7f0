// Stand-in for Google Play services location: how often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come from the GPS provider at the interval, so no faster rate is kept. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Updates always come from the GPS provider, so the priority is not kept. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
