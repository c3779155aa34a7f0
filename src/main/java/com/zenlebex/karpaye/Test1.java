/*
 * Connects to Google Play services' fused location provider, lists each location update and writes
 * the last known location onto a button. The client is built in onCreate, connected in onStart and
 * disconnected in onStop. onConnected enables the button and starts updates with the request that
 * onCreate builds, so that request must exist before any connection. Each update adds a "lat,lon"
 * row through the ArrayAdapter; tapping the button asks for the last known location. Suspension
 * and failure only show a toast.
 */
package com.zenlebex.karpaye;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class Test1 extends Activity {
    GoogleApiClient mGoogleApiClient;
    Button btnMyLocation;
    ListView lvLocationsList;
    ArrayList<String> locations;
    ArrayAdapter<String> locationsAdapter;

    LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test1);

        btnMyLocation = (Button)findViewById(R.id.btnMyLocation);
        btnMyLocation.setOnClickListener(getMyLocation);
        // Kept disabled until onConnected, since getLastLocation needs a connected client.
        btnMyLocation.setEnabled(false);

        lvLocationsList = (ListView)findViewById(R.id.lvLocationsList);
        locations = new ArrayList<>();
        locationsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, locations);
        lvLocationsList.setAdapter(locationsAdapter);

        // Only builds the client; the connection is opened in onStart and its outcome arrives
        // through the two listeners.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        // Sets mLocationRequest, which startLocationUpdates passes to the provider once
        // onConnected runs.
        createLocationRequest();
    }


    GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks(){
        @Override public void onConnectionSuspended(int cause) {
            Toast.makeText(Test1.this, "Connection Suspended", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onConnected(Bundle connectionHint) {
            Toast.makeText(Test1.this, "Connected!", Toast.LENGTH_LONG).show();

            btnMyLocation.setEnabled(true);
            startLocationUpdates();
        }
    };

    GoogleApiClient.OnConnectionFailedListener connectionFailedListener
            = new GoogleApiClient.OnConnectionFailedListener(){

        @Override
        public void onConnectionFailed(ConnectionResult arg0) {
            Toast.makeText(Test1.this, "Connection Failed!", Toast.LENGTH_LONG).show();
        }};

    View.OnClickListener getMyLocation = new View.OnClickListener() {
        Location mLastLocation;

        @Override
        public void onClick(View view) {
            // Returns null when no fix is known yet; the button text then stays as it was.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            String location = "";

            if (mLastLocation != null){
                // For latitude 35.7 and longitude 51.4 the button reads "[ LAT: 35.7, LON: 51.4".
                location = "[ "
                        + "LAT: " + mLastLocation.getLatitude() + ", "
                        + "LON: " + mLastLocation.getLongitude();
                btnMyLocation.setText(location);
            }
        }
    };

    void createLocationRequest(){
        mLocationRequest = new LocationRequest();
        // Asks for an update about every 10 s, and takes updates no more often than every 5 s,
        // even when other requests make fixes available sooner.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
    }

    void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
    }


    /**
     * Each update adds one row, and nothing in this class ever clears the list.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            String newLocation = loc.getLatitude()
                    + "," + loc.getLongitude();
            // ArrayAdapter.add appends to the backing list and notifies the ListView, so the row
            // shows up without a further call.
            locationsAdapter.add(newLocation);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // connect returns at once; onConnected or onConnectionFailed is called later.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The button waits again for the connection that onStart opens.
        btnMyLocation.setEnabled(false);
        if (mGoogleApiClient.isConnected()) {
            // Updates can only be removed while the client is still connected
            stopLocationUpdates();
        }
        // Also ends a connection still being opened, so its onConnected starts no updates.
        mGoogleApiClient.disconnect();
    }
}
