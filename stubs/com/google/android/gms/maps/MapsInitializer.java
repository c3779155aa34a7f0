// Stand-in for Google Play services maps: there is no map renderer to load.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
