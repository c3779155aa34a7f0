// Stand-in for Google Play services maps: a map view that draws nothing and hands out one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(getContext());

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No renderer to create here. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** No renderer to resume here. */
    public void onResume() {
    }

    /** No renderer to release here. */
    public void onDestroy() {
    }

    /** Calls back with the map on the main thread, as the real view does once the map is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
