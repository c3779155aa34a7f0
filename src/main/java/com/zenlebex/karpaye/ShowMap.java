/*
 * Shows a map aimed at a fixed point and tracks the device location. setMap, called from onCreate,
 * registers a listener that stores each fix in lat and lng. It then obtains the map asynchronously
 * and, once permission is confirmed again, enables the my-location layer, traffic, zoom controls
 * and marker selection. Selecting a marker resets the previous marker's icon, highlights the new
 * one and records an index parsed from its id. Downloader fetches a bitmap from a URL behind a
 * progress dialog and places it in imageView, and onDestroy stops location updates and destroys
 * the MapView.
 */
package com.zenlebex.karpaye;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.URL;

public class ShowMap extends AppCompatActivity {
    MapView mapView;
    GoogleMap googleMap;


    private View mCustomMarkerView;
    ImageView mMarkerImageView;
    Marker myMarker;
    private Marker previousMarker = null;
    String strLat = "", strLng = "";
    /**
     * Camera target applied at zoom 13 once the map is ready.
     */
    LatLng safecompPOS = new LatLng(35.6970118, 51.2097334);

    /**
     * Last fix reported by MyLOcation, 0.0 until the first update arrives.
     */
    double lat, lng;
    ImageView imageView;
    Typeface font1;
    ProgressDialog pd;
    String selectedMarkerId = "";
    /**
     * -1 means no marker has been selected yet.
     */
    int selectedMarkerIndex = -1;
    LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_map);

        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The MapView is resumed right away in onCreate so it draws without forwarding the
        // lifecycle from onResume; onDestroy releases it.
        mapView.onResume();
        setMap();
        imageView = findViewById(R.id.imageView6);
    }

    void setMap() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Created before the permission check so onDestroy always has a non-null listener to
        // remove.
        locationListener = new MyLOcation();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested from GPS, or from the network provider when only the coarse
            // permission is granted, with no minimum time or distance, so every fix overwrites lat/lng.
            locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            try {
                // Initialises the maps library before the map and BitmapDescriptorFactory are
                // used; a failure is only logged.
                MapsInitializer.initialize(this.getApplication());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    googleMap = mMap;

                    // Checked again because setMyLocationEnabled requires a location permission.
                    if (ActivityCompat.checkSelfPermission(ShowMap.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(ShowMap.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                        try {
                            googleMap.setTrafficEnabled(true);
                            googleMap.getUiSettings().setZoomControlsEnabled(true);
                            googleMap.getUiSettings().setScrollGesturesEnabled(true);
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(safecompPOS).zoom(13).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                public void onMapClick(LatLng point) {

                                }
                            });

                        } catch (Exception ex) {
                        }

                        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                            }
                        });

                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                String title = marker.getTitle();
                                // previousMarker is null on the first click, so there is nothing
                                // to reset.
                                if (previousMarker != null) {
                                    previousMarker.setIcon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.placeholder));
                                }
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder_2));
                                previousMarker = marker;

                                // marker ids look like "m<index>"
                                selectedMarkerId = marker.getId();
                                selectedMarkerId = selectedMarkerId.replace("m", "");
                                // For example, id "m12" becomes "12" and then 12. An id with other
                                // non-digit characters makes parseInt throw.
                                selectedMarkerIndex = Integer.parseInt(selectedMarkerId);

                                // Returning false lets the map's default marker behaviour run,
                                // which centres the camera on the marker and shows its info
                                // window.
                                return false;
                            }
                        });

                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        mapView.onDestroy();
        super.onDestroy();
    }

    private class MyLOcation implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Runs in three steps: onPreExecute shows pd on the UI thread, doInBackground downloads and
     * decodes the image, and onPostExecute shows the result and dismisses pd.
     */
    private class Downloader extends AsyncTask<String, Void, Bitmap> {
        Bitmap bm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ShowMap.this);
            pd.setTitle("Image Downloader");
            pd.setMessage("Downloading...");
            pd.setIndeterminate(false);
            pd.show();
        }


        @Override

        protected Bitmap doInBackground(String... arg0) {

            // Only the first argument is used, as the image URL.
            String myurl = arg0[0];

            try {

                URL url = new URL(myurl);

                bm = BitmapFactory.decodeStream(url.openStream());

            }

            catch (Exception e) {

                e.printStackTrace();

            }

            // Stays null if opening the URL or decoding the stream failed.
            return bm;

        }

        @Override

        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);
            // A null result clears the image. The dialog is dismissed in both cases.
            imageView.setImageBitmap(result);

            pd.dismiss();
        }


    }



}
