/*
 * Shows people found by a search as markers on a map and lets the user open one of them. The
 * screen reads a category name, a "karpaye" value and parallel category id/name lists from the
 * launching intent. It builds a JSON search request with the caller's position and an optional
 * gender filter, encrypts it into a Base64 envelope (AES-CBC plus HMAC-SHA256) and sends it to the
 * person/search endpoint with the stored bearer token. The reply is decrypted the same way, spread
 * over parallel lists indexed by result position, and drawn as markers tagged with that index.
 * Tapping a marker fills a detail panel, and tapping the panel opens DetailKarpaye.
 */
package com.zenlebex.karpaye;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.Search.ExampleSearch;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.Key;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppCompatActivity
{
    //region Value
    GoogleMap googleMap;
    ImageView imageViewBack,imageViewBack_li3;
    RadioButton radioButtonAll, radioButtonPerson,radioButtonTeam, radioButtonMan, radioButtonWoman,radioButtonAllPerson;
    LinearLayout li1,li2,li3;
    RelativeLayout rl_man,rl_woman,rl_person,rl_team,rl_load;
    CircleImageView imageViewAvater;
    TextView textViewPerson, textViewAll, textViewTeam, textViewWoman, textViewMan, textViewAllPerson;


    /**
     * strId is set in onCreate by matching strName against arrCategoryName; it stays "" when no
     * name matches, and that "" is then sent as category_id.
     */
    String strName = "", strId = "", strKarpaye = "";
    /**
     * The two lists are parallel: the entry at index q in arrCategoryName names the id at index q
     * in arrCategoryId. They are passed on unchanged when the activity restarts itself after a
     * permission grant.
     */
    ArrayList<String> arrCategoryId = new ArrayList<>(), arrCategoryName = new ArrayList<>();
    /**
     * iv, mac and value are overwritten by every decrypt_data call. EncryptProfile holds the last
     * encrypted request, and GET_Search reads it, so sendData must fill it first.
     */
    String iv = "", mac = "", value = "", strToken = "", EncryptProfile = "";

    TextView textViewName, textViewCategories, textViewDistance;
    RatingBar ratingBar;



    boolean f_frist = true;

    /**
     * Element i of each of these eleven lists describes the same search result, and i is also the
     * tag of that result's marker. GET_Search replaces all of them together, so the indices stay
     * aligned.
     */
    ArrayList<String> arrayId = new ArrayList<>(),
            arrayName = new ArrayList<>(),
            arrayLat = new ArrayList<>(),
            arrayLng = new ArrayList<>(),
            arrayDistance = new ArrayList<>(),
            arrayAvatar = new ArrayList<>(),
            arrayGender = new ArrayList<>(),
            arrayCategory = new ArrayList<>(),
            arrayRate = new ArrayList<>(),
            arrayDesc = new ArrayList<>(),
            arrayPhone = new ArrayList<>();
    /**
     * Reassigned to each marker's position while markers are drawn; after a search it holds the
     * last one placed.
     */
    LatLng safecompPOS = new LatLng(35.69701180, 51.20973340);
    String locAddress = "";
    private GoogleMap mMap;
    //endregion

    Typeface font1;
    SharedPreferences sp;
    GoogleApiClient mGoogleApiClient;
    MapView mapView;
    LocationRequest mLocationRequest;
    /**
     * Updated by the fused location listener and by getMyLocation. GET_Search uses these values
     * only to center the camera, while the request itself sends MainActivityUser.lat and
     * MainActivityUser.lng.
     */
    double lat = 35.69701180, lng = 51.20973340;
    /**
     * Holds only the most recently added marker; its tag is set right after creation.
     */
    Marker myMarker;

    /**
     * Asks for a fix every 10 s, no faster than every 5 s, at high accuracy. onCreate must run
     * this before the client connects, because startLocationUpdates passes mLocationRequest.
     */
    void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    void startLocationUpdates()
    {
        try
        {
            // Needs a connected client, which is why onConnected is the caller. Any exception
            // here, such as a missing location permission, is swallowed, so updates then silently
            // never arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);

        } catch (Exception ex)
        {
        }
    }

    void stopLocationUpdates()
    {
        try
        {
            // onStop calls this only while the client is still connected, before disconnecting it.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
        } catch (Exception ex) {}
    }

    //region Permission
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;
    //endregion

    //region events
    GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks()
    {
        // Fires after the connect() call in onStart succeeds, so updates begin only once the
        // client is connected.
        @Override
        public void onConnected(Bundle bundle)
        {
            startLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int i) {}
    };
    //endregion

    //region get location methods
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
    {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {}
    };


    View.OnClickListener getMyLocation = new View.OnClickListener()
    {
        Location mLastLocation;
        @Override
        public void onClick(View v)
        {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // getLastLocation returns null when no fix is cached yet; lat and lng then keep their
            // previous values.
            if(mLastLocation != null)
            {
                String location = "[ LAT: "+mLastLocation.getLatitude()+", LON: "+mLastLocation.getLongitude();
                lat = mLastLocation.getLatitude();
                lng = mLastLocation.getLongitude();
            }
        }
    };

    LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location loc)
        {
            String msg = loc.getLatitude()+","+loc.getLongitude();
            // Each new fix overwrites lat and lng, so the camera centering in GET_Search uses the
            // latest device position.
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
    };
    //endregion


    //region Active life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The client is only built here; onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(MapsActivity.this)
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();


        //region MAPINIT
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it. onResume is called right
        // away so the map draws, and setMap then requests the GoogleMap asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        setMap();
        //endregion

        Bundle extras = getIntent().getExtras();
        // The intent must carry all four extras. A missing bundle or a null catNames list throws
        // here or in the loop below.
        strName = extras.getString("name");
        strKarpaye = extras.getString("karpaye");
        arrCategoryId = (ArrayList<String>) extras.get("catIds");
        arrCategoryName = (ArrayList<String>) extras.get("catNames");

        // A linear search where the first match wins if names repeat. For example, with names
        // ["A","B"], ids ["7","9"] and strName "B", strId becomes "9". The id list must be at
        // least as long as the name list up to the match.
        for (int q = 0; q < arrCategoryName.size(); q++)
        {
            if (arrCategoryName.get(q).equals(strName))
            {
                strId = arrCategoryId.get(q);
                break;
            }
        }

        //region Token
        sp = getApplicationContext().getSharedPreferences("token", MODE_PRIVATE);
        // Defaults to "" when no token is stored. sendData and decrypt_data take characters 2 to
        // 33 of it, so the token must have at least 34 characters.
        strToken = sp.getString("token", "");
        //endregion

        installing();
        // installing must run before OnClick and sendData, because both use the views it looks up,
        // and sendData reads the radio buttons' checked state.
        OnClick();

        // The first search runs with AllPerson checked by installing, so no gender is sent.
        sendData();

        //region PERMISSION
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Runtime permissions apply only above LOLLIPOP_MR1 (API 23 and later). The answer
            // arrives in onRequestPermissionsResult. onResume makes the same request, so a first
            // launch can ask twice.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                Toast.makeText(MapsActivity.this, "برای استفاده از برنامه مجوز دسترسی به برنامه را صادر نمایید", Toast.LENGTH_SHORT).show();
            }
        }
        //endregion
    }
    //endregion
    void installing()
    {
        //region Font

        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");

        // Each label gets the font loaded from assets just above.
        textViewPerson = (TextView) findViewById(R.id.textView107);
        textViewPerson.setTypeface(font1);

        textViewAll = (TextView) findViewById(R.id.textView64);
        textViewAll.setTypeface(font1);

        textViewTeam = (TextView) findViewById(R.id.textView108);
        textViewTeam.setTypeface(font1);

        textViewMan = (TextView) findViewById(R.id.textView111);
        textViewMan.setTypeface(font1);

        textViewAllPerson = (TextView) findViewById(R.id.textView110);
        textViewAllPerson.setTypeface(font1);

        textViewWoman = (TextView) findViewById(R.id.textView109);
        textViewWoman.setTypeface(font1);

        textViewName = (TextView) findViewById(R.id.textView115);
        textViewName.setTypeface(font1);

        textViewCategories = (TextView) findViewById(R.id.textView116);
        textViewCategories.setTypeface(font1);

        textViewDistance = (TextView) findViewById(R.id.textView117);
        textViewDistance.setTypeface(font1);
        //endregion

        //region Init


        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // li2 (the gender filters) is shown first. li1 is hidden, and so is li3, the detail panel
        // that a marker tap reveals.
        li1 = (LinearLayout) findViewById(R.id.li1);
        li1.setVisibility(LinearLayout.GONE);
        li2 = (LinearLayout) findViewById(R.id.li2);
        li2.setVisibility(LinearLayout.VISIBLE);
        li3 = (LinearLayout) findViewById(R.id.li3);
        li3.setVisibility(LinearLayout.GONE);

        imageViewBack = (ImageView) findViewById(R.id.imageView27);
        imageViewBack_li3 = (ImageView) findViewById(R.id.imageView29);

        imageViewAvater = (CircleImageView) findViewById(R.id.circleImageView5);

        rl_person = (RelativeLayout) findViewById(R.id.rl_user);
        rl_team = (RelativeLayout) findViewById(R.id.rl_team);
        rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
        rl_man = (RelativeLayout) findViewById(R.id.rl_man);

        radioButtonPerson = (RadioButton) findViewById(R.id.radioButton3);
        radioButtonTeam = (RadioButton) findViewById(R.id.radioButton4);

        radioButtonAll = (RadioButton) findViewById(R.id.radioButton);
        // Initial filter state: All is unchecked and AllPerson is checked, so the first sendData
        // omits the gender key.
        radioButtonAll.setChecked(false);
        radioButtonMan = (RadioButton) findViewById(R.id.radioButton6);
        radioButtonWoman = (RadioButton) findViewById(R.id.radioButton7);
        radioButtonAllPerson = (RadioButton) findViewById(R.id.radioButton5);
        radioButtonAllPerson.setChecked(true);

        rl_load = (RelativeLayout) findViewById(R.id.rl_loading);
        // The loading overlay stays up until GET_Search's callback hides it, on success or on
        // failure.
        rl_load.setVisibility(RelativeLayout.VISIBLE);
        //endregion
    }

    void OnClick()
    {
        // The radio buttons are kept mutually exclusive by hand in these listeners. Only the Man,
        // Woman and AllPerson buttons start a new search.
        radioButtonAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonAll.isChecked())
                {
                    radioButtonPerson.setChecked(false);
                    radioButtonTeam.setChecked(false);
                }
            }
        });
        // Tapping the row does not check radioButtonPerson itself; it only clears the others when
        // that button is already checked.
        rl_person.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonPerson.isChecked())
                {
                    radioButtonAll.setChecked(false);
                    radioButtonTeam.setChecked(false);
                }
            }
        });
        radioButtonPerson.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching to the person filters shows li2 and selects AllPerson, but it does not
                // start a new search.
                if (radioButtonPerson.isChecked())
                {
                    radioButtonAll.setChecked(false);
                    radioButtonTeam.setChecked(false);

                    li1.setVisibility(LinearLayout.GONE);
                    li2.setVisibility(LinearLayout.VISIBLE);

                    radioButtonAllPerson.setChecked(true);
                }
            }
        });
        rl_team.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonTeam.isChecked())
                {
                    radioButtonAll.setChecked(false);
                    radioButtonPerson.setChecked(false);
                }
            }
        });
        radioButtonTeam.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonTeam.isChecked())
                {
                    radioButtonAll.setChecked(false);
                    radioButtonPerson.setChecked(false);
                }
            }
        });
        rl_woman.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonWoman.isChecked())
                {
                    radioButtonMan.setChecked(false);
                    radioButtonAllPerson.setChecked(false);
                }
            }
        });
        radioButtonWoman.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checking Woman clears the other two gender options, so sendData sends gender
                // "0".
                if (radioButtonWoman.isChecked())
                {
                    radioButtonMan.setChecked(false);
                    radioButtonAllPerson.setChecked(false);

                    // The overlay is shown before the request so that it covers the map until the
                    // reply is handled.
                    rl_load.setVisibility(RelativeLayout.VISIBLE);
                    sendData();
                }
            }
        });
        rl_man.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (radioButtonMan.isChecked())
                {
                    radioButtonWoman.setChecked(false);
                    radioButtonAllPerson.setChecked(false);
                }
            }
        });
        radioButtonMan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checking Man makes sendData send gender "1".
                if (radioButtonMan.isChecked())
                {
                    radioButtonWoman.setChecked(false);
                    radioButtonAllPerson.setChecked(false);

                    rl_load.setVisibility(RelativeLayout.VISIBLE);
                    sendData();
                }
            }
        });
        radioButtonAllPerson.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With neither Man nor Woman checked, sendData leaves the gender key out of the
                // request.
                if (radioButtonAllPerson.isChecked())
                {
                    radioButtonWoman.setChecked(false);
                    radioButtonMan.setChecked(false);

                    rl_load.setVisibility(RelativeLayout.VISIBLE);
                    sendData();
                }
            }
        });
        // Going back from li2 to li1 unchecks all three gender buttons, but it starts no search.
        imageViewBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                li2.setVisibility(LinearLayout.GONE);
                li1.setVisibility(LinearLayout.VISIBLE);

                radioButtonMan.setChecked(false);
                radioButtonWoman.setChecked(false);
                radioButtonAllPerson.setChecked(false);
            }
        });
        imageViewBack_li3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only hides the panel; the click listener that setData attached stays in place.
                li3.setVisibility(LinearLayout.GONE);
            }
        });

        // swallows clicks while the loading overlay is shown
        rl_load.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }
    //region Maps
    void setMap()
    {
        try
        {
            // A failure is only logged; getMapAsync is still attempted.
            MapsInitializer.initialize(getApplication());
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                // googleMap stays null until this callback runs. A search reply handled before
                // then throws inside the UI runnable and falls into its catch, which shows the
                // no-data toast.
                MapsActivity.this.googleMap = googleMap;
                // Without either location permission, this block is skipped. The map then gets no
                // my-location layer, no traffic layer, no camera move and no marker click
                // listener, although GET_Search still adds markers later.
                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    MapsActivity.this.googleMap.setMyLocationEnabled(true);

                    try
                    {
                        MapsActivity.this.googleMap.setTrafficEnabled(true);
                        MapsActivity.this.googleMap.getUiSettings().setZoomControlsEnabled(false);
                        MapsActivity.this.googleMap.getUiSettings().setScrollGesturesEnabled(true);

                        //region GetLatLng  MAP   LatLng
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                new LatLng(MainActivityUser.lat, MainActivityUser.lng)).zoom(13).build();
                        MapsActivity.this.googleMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));
                        //endregion

                        //region OnClickMarker
                        MapsActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                        {
                            @Override
                            public boolean onMarkerClick(Marker marker)
                            {
                                locAddress = marker.getTitle();

                                try
                                {
                                    Log.wtf("ijoooooooo1", "injo");
                                    // Finds the list index equal to the marker's tag, which
                                    // GET_Search sets as the boxed loop index. For example, a
                                    // marker tagged 2 gives m = 2 and setData(2). A marker without
                                    // a tag matches nothing.
                                    for (int m = 0; m < arrayId.size(); m++)
                                    {
                                        if (Integer.valueOf(m).equals(marker.getTag()))
                                        {
                                            li3.setVisibility(LinearLayout.VISIBLE);
                                            setData(m);
                                            Log.wtf("ijoooooooo2", "injo");
                                            break;
                                        }
                                    }
                                } catch (Exception ex)
                                {
                                    Log.wtf("ijoooooooo3", "" + ex);
                                }
                                Log.wtf("marker", marker.getId());
                                Log.wtf("marker", marker.getTitle());

                                // Returning false keeps the map's default marker behavior as well,
                                // such as showing the title.
                                return false;
                            }
                        });
                        //endregion


                    } catch (Exception ex)
                    {
                    }
                }
            }
        });
    }
    //endregion

    //region PermissionApp
    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, so the request repeats while the permission is still denied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
            }
        }
        //endregion
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_PERMISSION_REQ_CODE:
            {
                // An empty grantResults, which happens when the request is interrupted, is treated
                // as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this, "مجوز داده شد", Toast.LENGTH_SHORT).show();

                    // restart the activity so the map picks up the granted permission
                    Intent f = new Intent(MapsActivity.this, MapsActivity.class);
                    // The same four extras are passed on, so the new instance's onCreate gets the
                    // same inputs.
                    f.putExtra("name", strName);
                    f.putExtra("karpaye", strKarpaye);
                    f.putExtra("catIds", arrCategoryId);
                    f.putExtra("catNames", arrCategoryName);
                    startActivity(f);
                    finish();
                } else
                {
                    Toast.makeText(this, "مجوز داده نشد", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Builds, encrypts and sends the search request. For example, with Man checked the JSON is
     * {"know_it_all":strKarpaye,"lat":…,"lng":…,"category_id":strId,"gender":"1"}; Woman gives
     * "0"; neither gives no gender key.
     */
    void sendData()
    {
        String strGender = "";
        if (radioButtonMan.isChecked())
        {
            strGender = "1";
        } else if (radioButtonWoman.isChecked())
        {
            strGender = "0";
        }

        JSONObject obj = new JSONObject();
        // Both branches put the same four keys; they differ only in whether the gender key is
        // added.
        if (strGender.isEmpty())
        {
            try
            {
                obj.put("know_it_all", strKarpaye);
                obj.put("lat", MainActivityUser.lat);
                obj.put("lng", MainActivityUser.lng);
                obj.put("category_id", strId);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                obj.put("know_it_all", strKarpaye);
                obj.put("lat", MainActivityUser.lat);
                obj.put("lng", MainActivityUser.lng);
                obj.put("category_id", strId);
                obj.put("gender", strGender);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Log.wtf("jsonCreate", ""+obj);

        // the encryption key is taken from the token
        String key = strToken.substring(2, 34);
        try
        {
            // If encryption fails, EncryptProfile keeps its previous value (initially ""), and the
            // request below still goes out with it.
            EncryptProfile = AesEncryptDecrypt.encrypt(key.getBytes(), ""+obj);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Log.wtf("error", ""+ex);
        }

        // Base64.DEFAULT inserts line breaks into long output; those and any spaces are removed
        // because the value is placed into a URL query.
        EncryptProfile = EncryptProfile.replace(" ", "");
        EncryptProfile = EncryptProfile.replace("\n", "");

        Log.wtf("result_Encrypt", EncryptProfile);
        // Decrypts the request just built, as a logged round-trip check; decrypt_data also
        // overwrites the iv, mac and value fields.
        Log.wtf("decrypt_data", decrypt_data(EncryptProfile));

        try
        {
            // GET_Search only enqueues the call and returns before any response arrives.
            GET_Search();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects Base64 text of a JSON object with iv, mac and value, the format encrypt produces. It
     * returns "" on any exception, or "MAC mismatch" when decrypt rejects the tag.
     */
    String decrypt_data(String data)
    {
        String result = "";
        try
        {
            String input_data = new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
            final GsonBuilder builder = new GsonBuilder();
            final Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // Uses the same token-derived key as sendData, so replies must be encrypted with that
            // key.
            String key = strToken.substring(2, 34);
            result = AesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Log.wtf("error_decrypt_data", ""+ex);
        }

        return result;
    }

    /**
     * Sends a GET to person/search with the encrypted request as the data parameter and the token
     * as a bearer credential.
     */
    void GET_Search()throws IOException
    {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/search" +
                        "?data=" + EncryptProfile)
                .build();

        // OkHttp runs these callbacks on a background thread, so all view and map work is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // On a network failure the overlay is hidden and an error toast is shown; the
                // markers on the map are left unchanged.
                call.cancel();
                MapsActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rl_load.setVisibility(RelativeLayout.GONE);
                        Toast.makeText(MapsActivity.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is read here on the background thread. It is held in a one-element
                // array so the UI runnable can replace it with the decrypted text while the
                // captured variable stays final.
                final String[] myResponse = {response.body().string()};

                try
                {
                    MapsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.wtf("GET_Search", myResponse[0]);

                            // A rejected MAC yields "MAC mismatch" and any other failure yields
                            // "". Neither parses as a JSON array, so the catch below runs.
                            myResponse[0] = decrypt_data(myResponse[0]);

                            Log.wtf("GET_Search", myResponse[0]);

                            // The overlay is hidden before parsing, so it goes away even when
                            // parsing fails.
                            rl_load.setVisibility(RelativeLayout.GONE);

                            try
                            {
                                //region BindViewData
                                final GsonBuilder builder = new GsonBuilder();
                                final Gson mGson = builder.create();

                                List<ExampleSearch> posts = Arrays.asList(mGson.fromJson(myResponse[0], ExampleSearch[].class));

                                // All eleven lists are replaced together, keeping index i aligned
                                // with marker tag i.
                                arrayId = new ArrayList<>();
                                arrayName = new ArrayList<>();
                                arrayLat = new ArrayList<>();
                                arrayLng = new ArrayList<>();
                                arrayDistance = new ArrayList<>();
                                arrayAvatar = new ArrayList<>();
                                arrayGender = new ArrayList<>();
                                arrayCategory = new ArrayList<>();
                                arrayRate = new ArrayList<>();
                                arrayDesc = new ArrayList<>();
                                arrayPhone = new ArrayList<>();

                                for (int i = 0; i < posts.size(); i++)
                                {
                                    arrayId.add(posts.get(i).getId());
                                    // The display name is the first name, one space, then the last
                                    // name.
                                    arrayName.add(posts.get(i).getFname() + " " + posts.get(i).getLname());

                                    arrayLat.add(posts.get(i).getLat());

                                    arrayLng.add(posts.get(i).getLng());

                                    arrayDistance.add(posts.get(i).getDistance());

                                    arrayAvatar.add(posts.get(i).getAvatar());

                                    arrayGender.add(posts.get(i).getGender());

                                    arrayRate.add(posts.get(i).getAvgPoint());

                                    arrayDesc.add(posts.get(i).getDescription());

                                    arrayPhone.add(posts.get(i).getPhone());

                                    // Each category name is followed by " ,". For example,
                                    // ["A","B"] gives "A ,B ,", and setData later drops the last
                                    // character. No categories gives "".
                                    String s = "";
                                    for (int j = 0; j < posts.get(i).getCategories().size(); j++) {
                                        s += posts.get(i).getCategories().get(j).getName() + " ,";
                                    }
                                    arrayCategory.add(s);
                                }
                                //endregion
                                //region GetLatLng  MAP   LatLng
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                        new LatLng(lat, lng)).zoom(13).build();
                                googleMap.animateCamera(CameraUpdateFactory
                                        .newCameraPosition(cameraPosition));

                                try {
                                    // Removes the previous search's markers so they don't pile up.
                                    googleMap.clear();
                                } catch (Exception ex) {
                                }
                                for (int i = 0; i < arrayId.size(); i++)
                                {
                                    try
                                    {
                                        // The coordinates arrive as strings and are parsed as
                                        // float, then widened for LatLng, so about seven
                                        // significant digits survive. A non-numeric or null entry
                                        // throws, and the catch then clears every marker added so
                                        // far and recenters; later entries are still added.
                                        Float ff_lat = Float.parseFloat(arrayLat.get(i));
                                        Float ff_lng = Float.parseFloat(arrayLng.get(i));

                                        safecompPOS = new LatLng(ff_lat, ff_lng);

                                        // Gender "1" gets the man icon; any other value gets the
                                        // woman icon. A null gender throws into the catch below.
                                        if (arrayGender.get(i).equals("1"))
                                            myMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(safecompPOS)
                                                    .title(arrayName.get(i))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.place_man))
                                                    .anchor(0.5f, 0.5f));
                                        else
                                            myMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(safecompPOS)
                                                    .title(arrayName.get(i))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.place_woman))
                                                    .anchor(0.5f, 0.5f));
                                        // The tag is the list index that the marker click listener
                                        // matches to choose the row for setData.
                                        myMarker.setTag(i);
                                    }catch (Exception e)
                                    {
                                        Log.wtf("MapError", ""+e);

                                        try
                                        {
                                            googleMap.clear();
                                        } catch (Exception ex) {
                                        }
                                        CameraPosition cameraPosition1 = new CameraPosition.Builder().target(
                                                new LatLng(MainActivityUser.lat, MainActivityUser.lng)).zoom(13).build();
                                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                                    }
                                }
                                // The final camera move, so the map ends centered on
                                // MainActivityUser's position at zoom 13.
                                CameraPosition cameraPosition1 = new CameraPosition.Builder().target(
                                        new LatLng(MainActivityUser.lat, MainActivityUser.lng)).zoom(13).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                                //endregion
                            } catch (Exception e)
                            {
                                // Any parse or drawing failure clears the map, shows the no-data
                                // toast and recenters on the device fix.
                                Log.wtf("error_GET_Search", ""+e);

                                try
                                {
                                    googleMap.clear();
                                } catch (Exception ex) {
                                }

                                Toast.makeText(MapsActivity.this, "اطلاعاتی یافت نشد", Toast.LENGTH_SHORT).show();
                                try
                                {
                                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                            new LatLng(lat, lng)).zoom(13).build();
                                    googleMap.animateCamera(CameraUpdateFactory
                                            .newCameraPosition(cameraPosition));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
                } catch (Exception ex)
                {

                }
            }
        });
    }

    /**
     * Fills the detail panel from the parallel lists at the given index; it is called from the
     * marker click listener.
     */
    void setData(final int position)
    {
        String strCat = arrayCategory.get(position);

        try
        {
            textViewCategories.setVisibility(TextView.VISIBLE);
            // Drops the trailing comma: "A ,B ," becomes "A ,B ". An empty string makes
            // substring(0, -1) throw, which hides the categories label.
            strCat = strCat.substring(0, strCat.length() - 1);
        }
        catch (Exception e){
            strCat = "";
            textViewCategories.setVisibility(TextView.GONE);
        }

        textViewCategories.setText(strCat);

        // A final copy is needed so the anonymous listener can capture the trimmed value.
        final String finalStrCat = strCat;
        // The listener is replaced on each call. It reads the lists at click time using the
        // captured index.
        li3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent f = new Intent(MapsActivity.this, DetailKarpaye.class);
                f.putExtra("id", arrayId.get(position));
                f.putExtra("name", arrayName.get(position));
                f.putExtra("cat", finalStrCat);
                f.putExtra("phone", arrayPhone.get(position));
                f.putExtra("desc", arrayDesc.get(position));
                f.putExtra("avatar", arrayAvatar.get(position));
                startActivity(f);
            }
        });

        textViewName.setText(arrayName.get(position));

        float f_rate = 0;
        try {
            // An unparsable rate leaves f_rate at 0, so the bar shows no stars.
            f_rate = Float.parseFloat(arrayRate.get(position));
        } catch (Exception ex) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
        ratingBar.setRating(f_rate);
        try {
            String ss = arrayDistance.get(position);
            Float f = Float.parseFloat(ss);
            // Values under 1000 are shown as they are with the first unit label; larger ones are
            // divided by 1000 and shown with the second. "###.##" keeps at most two decimals and
            // drops trailing zeros, so 850.456 becomes "850.46" and 2500 becomes "2.5". A parse
            // failure leaves the previous text.
            if (f / 1000f < 1)
            {
                DecimalFormat df = new DecimalFormat("###.##");
                String s = ""+df.format(f);
                textViewDistance.setText("فاصله از شما " + s + " متر");
            }
            else
            {
                DecimalFormat df = new DecimalFormat("###.##");
                String s = ""+df.format(f/1000f);
                textViewDistance.setText("فاصله از شما " + s + " کیلومتر");
            }
        } catch (Exception ex) {}

        // The avatar path is appended to Splash.urlImage; the profile image is shown while loading
        // and when loading fails.
        Picasso.with(this).load(Splash.urlImage + arrayAvatar.get(position))
                .placeholder(R.drawable.profileimage)
                .error(R.drawable.profileimage)
                .into(imageViewAvater);
    }

    @Override
    protected void onDestroy()
    {
        f_frist = true;
        // MapView needs onDestroy forwarded to it before the activity is destroyed.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // Connecting triggers onConnected, which starts location updates.
            mGoogleApiClient.connect();
        } catch (Exception ex)
        {
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // Updates are removed and the client disconnected only when it is connected, pairing
            // with the connect in onStart.
            if (mGoogleApiClient.isConnected())
            {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Encrypts to and decrypts from one envelope: Base64 of a JSON object holding a Base64 IV,
     * Base64 AES-CBC ciphertext and a hex HMAC-SHA256. The same key bytes serve both AES and HMAC.
     */
    public static class AesEncryptDecrypt
    {
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception
        {
            // keyValue must be 16, 24 or 32 bytes long, or cipher initialization throws.
            Key key = new SecretKeySpec(keyValue, "AES");

            ////////////////////  SERIALIZE
            String serializedPlaintext = plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            ////////////////////
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is supplied, so the provider generates a random one and getIV reads it back;
            // each call therefore produces different output for the same plaintext.
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            byte[] encryptedValue = c.doFinal(plaintextBytes);
            String encryptedData = Base64.encodeToString(encryptedValue, Base64.NO_WRAP);
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the Base64 text of the IV followed by the Base64 text of the
            // ciphertext, not the raw bytes; decrypt must feed in the same two strings in the same
            // order.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // Yields 64 lowercase hex characters for the 32-byte HMAC-SHA256 result.
            String mac = new String(Hex.encodeHex(calcMac));
            // Gson serializes the IV, ciphertext and MAC; the JSON field names come from
            // AesEncryptionData.
            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, mac);
            String aesDataJson = new Gson().toJson(aesData);

            String[] ss = new String[3];
            ss[0] = Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
            ss[1] = macKey+"";
            ss[2] = iv+"";

            // Base64.DEFAULT wraps lines, which is why sendData strips newlines from the result.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        /**
         * Checks the MAC over the received IV and ciphertext strings first, and decrypts only when
         * it matches.
         */
        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception
        {
            Key key = new SecretKeySpec(keyValue, "AES");

            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC is fed the IV string exactly as received, so a sender whose Base64 differs
            // in form, for example by line breaks, fails the check even when the bytes match.
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // Malformed hex makes decodeHex throw; the exception reaches decrypt_data, which then
            // returns "".
            byte[] mac = Hex.decodeHex(macValue.toCharArray());

            // A mismatch returns a literal string instead of throwing, so callers receive "MAC
            // mismatch" as if it were plaintext.
            if (!Arrays.equals(calcMac, mac))
            {
                return "MAC mismatch";
            } else
            {
                // For AES's 16-byte blocks, PKCS7 padding is the same as the PKCS5 padding that
                // encrypt adds.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] decValue = c.doFinal(decodedValue);

                // looks for the first quote; the index is not used afterwards
                int firstQuoteIndex = 0;
                for (int i = 0; i < decValue.length - 4; i++) {
                    if (decValue[i] == '"') {
                        firstQuoteIndex = i;
                        break;
                    }
                }

                // The bytes are decoded with the platform default charset, which on Android is
                // UTF-8.
                return new String(decValue);
            }
        }
    }

}
