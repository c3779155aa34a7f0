/*
 * Launch screen that decides where the app goes at startup. onCreate loads categories from an
 * asset on a worker thread, registers the push id, shows a bundled HTML page, reads the stored
 * token, and either starts GPS updates or asks for location permission. onResume then checks the
 * network and GPS, and calls GET_Version. GET_Version shows the closed or update dialog, or goes
 * on to Login when no token is stored, or to GET_profile when one is. GET_profile decrypts the
 * profile reply through decrypt_data and AesEncryptDecrypt, using a key cut from the token; a
 * failure clears the stored token and opens Login. The static fields hold shared state: server
 * URLs, the last position, category lists and the parts of the last decrypted reply.
 */
package com.zenlebex.karpaye;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;
import com.zenlebex.karpaye.Example.ExampleCategory;
import com.zenlebex.karpaye.Example.ExampleProfile;
import com.zenlebex.karpaye.Example.ExampleVersion;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;

/**
 * Launch activity. Once a version reply has been parsed, versionChecked is set and later resumes
 * skip every check.
 */
public class Splash extends AppCompatActivity {

    /**
     * Parts of the last server reply, saved by decrypt_data: the base64 IV, the hex HMAC and the
     * base64 ciphertext.
     */
    public static String iv="";
    public static String mac="";
    public static  String value="";
    /**
     * Server base URL, taken from the system property karpaye.server when it is set. The API and
     * upload URLs below are built by plain concatenation, so this value must end with a slash.
     */
    public static final String urlPay = System.getProperty("karpaye.server", "https://app-host.example/");
    public static final String url = urlPay + "api/";
    public static final String urlImage = urlPay + "uploads/";
    /**
     * Bearer token read from the token preferences in onCreate. Empty means no login is stored;
     * characters 2 to 33 of it form the decryption key.
     */
    String strToken="";
    SharedPreferences sp;
    Dialog di_online=null;
    Dialog diVersion =null;
    /**
     * Position overwritten by MyLOcation on each GPS fix; until a fix arrives, these starting
     * values stand.
     */
    public static double lat=35.6996763;
    public static double lng=51.3432298;
    /**
     * Parallel lists filled by setCategory: the same index in each list holds the id, parent id
     * and name of one child category.
     */
    public static ArrayList<String> arrCategoryId=new ArrayList<>();
    public static ArrayList<String> arrCategoryParent=new ArrayList<>();
    public static ArrayList<String> arrCategoryName=new ArrayList<>();
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;
    Dialog diShowGpsSwtting=null;
    LocationListener locationListener;
    /**
     * Result of the last permission request; once true, onResume stops asking again.
     */
    boolean permissionDenied=false;
    /**
     * Set after a version reply has been parsed, so onResume does not repeat the checks.
     */
    boolean versionChecked=false;
    private WebView webView;
    Typeface font1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Used by showGPSDisabledAlertToUser; the other dialogs load their own font files.
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        // Only starts a worker thread and returns at once; the category lists fill in later.
        setCategory();
        //OneSignal
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        // The callback can fire after onCreate has returned. It stores the push user id under
        // one_signal in the same token preferences, and commit writes it synchronously.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.wtf("asdadwdasd", "OneSignal UserID:\n" + userId + "\n\n");
                sp=getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("one_signal", userId);
                edit.commit();
            }
        });
        webView = findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
        // MyBrowser keeps link clicks inside this WebView.
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("file:///android_asset/index.html");

        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken =sp.getString("token", "");
        // Runtime permissions exist only above API 22, so this block runs only on API 23 and
        // newer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                locationListener = new Splash.MyLOcation();
                if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A minimum time and distance of 0 ask for every GPS update until onDestroy
                    // removes the listener.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
            else{
                // Only fine location is requested. The answer arrives in
                // onRequestPermissionsResult, and onResume runs again once the system dialog
                // closes.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION_REQ_CODE);
                Toast.makeText(this, "برای استفاده از برنامه مجوز دسترسی به برنامه را صادر نمایید", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true while any network is connected or connecting; with no active network,
     * getActiveNetworkInfo gives null and this returns false.
     */
    public  boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) Splash.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Full-screen offline dialog that cannot be cancelled, so its two buttons are the only way
     * out. Cancel closes the activity. Retry acts only once a network is present: it then
     * dismisses the dialog and runs the same GPS and version check as onResume.
     */
    void online_offline(){
        di_online = new Dialog(this);
        di_online.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di_online.setContentView(R.layout.no_internet);
        Drawable d = new ColorDrawable(Color.WHITE);
        di_online.getWindow().setBackgroundDrawable(d);

        WindowManager.LayoutParams lp = di_online.getWindow().getAttributes();
        lp.gravity=Gravity.CENTER;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height and width in pixels stretch the dialog layout over the whole display.
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        RelativeLayout rl = (RelativeLayout) di_online.findViewById(R.id.rl);
        rl.getLayoutParams().height=h;
        rl.getLayoutParams().width=w;

        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        TextView txt=di_online.findViewById(R.id.textView60);
        txt.setTypeface(font1);
        TextView txt2=di_online.findViewById(R.id.textView59);
        txt2.setTypeface(font1);
        TextView txtCancel=di_online.findViewById(R.id.textView4);
        txtCancel.setTypeface(font1);
        TextView txtTry=di_online.findViewById(R.id.textView3);
        txtTry.setTypeface(font1);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                di_online.dismiss();
                finish();
            }

        });

        txtTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline, a tap does nothing and the dialog stays open.
                if(isOnline()){
                    di_online.dismiss();
                    if(isOnline()){
                        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                        if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                            try {
                                GET_Version("");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else {
                            showGPSDisabledAlertToUser();
                        }
                    }
                    else{
                        online_offline();
                    }

                }
            }

        });
        di_online.getWindow().setAttributes(lp);
        di_online.setCanceledOnTouchOutside(false);
        di_online.setCancelable(false);
        di_online.show();

    }

    /**
     * Only onLocationChanged does any work. It writes each fix into the static lat and lng.
     */
    private  class MyLOcation implements LocationListener {

        public void onLocationChanged(Location location) {
            lat=location.getLatitude();
            lng=location.getLongitude();

        }
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {
        }}

    /**
     * Expects base64 text holding a JSON object with iv, mac and value fields, parsed through
     * JsonDecode. Returns the decrypted text, or an empty string on any exception; in that case it
     * also logs the user out and opens Login after 4.5 seconds.
     */
    public String decrypt_data(String data_in_str){
        String result="";
        try {
            String input_data = new String(Base64.decode(data_in_str.getBytes("UTF-8"), Base64.DEFAULT));
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv=posts.getIv();
            mac=posts.getMac();
            value=posts.getValue();
            // the AES key is a slice of the stored token
            String key=strToken.substring(2,34);
            AesEncryptDecrypt encryptDecrypt;
            encryptDecrypt = new AesEncryptDecrypt();
            result= encryptDecrypt.decrypt(key.getBytes(), iv, value, mac);

        }catch (Exception e){
            e.printStackTrace();

            Log.wtf("error_decrypt_data",""+e);
            Log.wtf("error_GET_profile",""+e);
            // Clearing token and setting active to 0 makes the next launch see no login and route
            // straight to Login.
            sp=getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("token", "");
            edit.putString("active", "0");
            edit.commit();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent= new Intent(Splash.this, Login.class);
                    startActivity(intent);
                    finish();

                } }, 4500);
        }
        return result;
    }

    /**
     * Requests the profile with the stored token as bearer. OkHttp calls back on a background
     * thread, so the decrypting and the Handlers run inside runOnUiThread; a no-argument Handler
     * needs the looper of the thread that creates it.
     */
    void GET_profile() throws IOException{
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8").addHeader("Authorization", "Bearer " + strToken).url(url + "person/showProfile").build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call. versionChecked is already set by then,
                // so onResume does not retry.
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A one-element array lets the Runnable swap in the decrypted text while the
                // captured variable stays final; body().string() reads the whole body once.
                final String[] myResponse = {response.body().string()};
                try {
                    Splash.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.wtf("GET_profile",myResponse[0]+"*");
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile",myResponse[0]+"-*");
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                // A reply that does not parse as ExampleProfile throws here and
                                // goes to the catch, which resets the login.
                                ExampleProfile profile = mGson.fromJson(myResponse[0], ExampleProfile.class);
                                // A reply that did not decrypt ("") has already scheduled Login in decrypt_data.
                                if (!myResponse[0].isEmpty()) new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent= new Intent(Splash.this, Login.class);
                                        startActivity(intent);
                                        finish();

                                    } }, 4500);

                            }
                            catch (Exception e)
                            {
                                Log.wtf("error_GET_profile",""+e);
                                // Same reset as in decrypt_data: token emptied, active set to 0,
                                // Login after 4.5 seconds.
                                sp=getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("token", "");
                                edit.putString("active", "0");
                                edit.commit();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent= new Intent(Splash.this, Login.class);
                                        startActivity(intent);
                                        finish();

                                    } }, 4500);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers only the posting of the Runnable; errors inside the Runnable are
                    // caught within it.
                    Log.wtf("error_GET_profile",""+e);
                    sp=getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("token", "");
                    edit.putString("active", "0");
                    edit.commit();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent= new Intent(Splash.this, Login.class);
                            startActivity(intent);
                            finish();

                        } }, 4500);
                }

            }
        });
    }

    /**
     * Asks the server whether the app is active and which version it needs, then routes. Inactive
     * shows the closed dialog. An older installed build with the required flag at 1 shows the
     * blocking update dialog. Otherwise it goes to Login when no token is stored, or checks the
     * profile when one is. A parse error shows an error toast and a network failure does nothing;
     * the splash stays up and checks again when it returns.
     */
    void GET_Version(String str_phone) throws IOException{
        OkHttpClient client = new OkHttpClient();
        // No Authorization header is sent, since this runs before any login is known.
        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8").url(url + "android").build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                try {
                    Splash.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.wtf("GET_Version",myResponse);
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleVersion posts = mGson.fromJson(myResponse, ExampleVersion.class);

                                // An active value of 1 opens the version comparison; any other
                                // value shows the closed dialog.
                                if(posts.getActive()==1){
                                    // Stays 0 if the package lookup fails, so any server version
                                    // above 0 then counts as newer.
                                    int version_app_in=0;
                                    int force_update = posts.getRequired();
                                    int version_app_out = posts.getVersion();
                                    try {
                                        // The package name must match the installed app id;
                                        // otherwise NameNotFoundException leaves the version at 0.
                                        PackageInfo pInfo = getPackageManager().getPackageInfo("com.zenlebex.karpaye", 0);
                                        version_app_in = pInfo.versionCode;
                                        Log.i("Version_app",version_app_in+"");

                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // Example: installed 12 and server 14 with required 1 shows
                                    // the update dialog; with required 0, or with installed 14,
                                    // the flow goes on to Login or GET_profile.
                                    if(version_app_in < version_app_out) {
                                        if (force_update == 1) {
                                            verrsionApp();
                                        }
                                        else{
                                            if (strToken.isEmpty()){
                                                // The 4.5-second delay keeps the splash on screen
                                                // before Login opens.
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        Intent intent= new Intent(Splash.this, Login.class);
                                                        startActivity(intent);
                                                        finish();

                                                    } }, 4500);
                                            }else{
                                                GET_profile();
                                            }

                                        }
                                    }else {
                                        if (strToken.isEmpty()){
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    Intent intent= new Intent(Splash.this, Login.class);
                                                    startActivity(intent);
                                                    finish();

                                                } }, 4500);
                                        }else{
                                            GET_profile();
                                        }

                                    }

                                }else {
                                    verrsionNotActive();
                                }
                                // Also set after the closed and update dialogs. Returning from the
                                // browser opened by the update button therefore does not run the
                                // check again.
                                versionChecked=true;


                            }
                            catch (Exception e)
                            {
                                // A parse failure leaves versionChecked false, so the check
                                // repeats on the next resume.
                                Toast.makeText(Splash.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Update dialog that back and outside taps cannot close. Exit finishes the activity; the
     * download button opens urlPay in a browser and leaves the dialog up.
     */
    void verrsionApp() {
        diVersion=new Dialog(this);
        diVersion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diVersion.setContentView(R.layout.show_online);
        Drawable d = new ColorDrawable(Color.WHITE);
        diVersion.getWindow().setBackgroundDrawable(d);
        WindowManager.LayoutParams lp = diVersion.getWindow().getAttributes();
        lp.gravity=Gravity.CENTER;
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/persian_iran_sans.ttf");
        TextView txt_title=diVersion.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);
        TextView txt=diVersion.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        Button btn_cancel=diVersion.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        Button btn_try=diVersion.findViewById(R.id.button12);
        btn_try.setTypeface(font1);

        txt_title.setText("ورژن جدید برنامه");
        txt.setText("ورژن جدید برنامه در دسترس است و شما باید آخرین ورژن برنامه را نصب کنید");
        btn_try.setText("دریافت برنامه");
        btn_cancel.setText("خروج از برنامه");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diVersion.dismiss();
                finish();
            }

        });
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPay));
                startActivity(browserIntent);
            }

        });

        diVersion.getWindow().setAttributes(lp);
        diVersion.setCanceledOnTouchOutside(false);
        diVersion.setCancelable(false);
        diVersion.show();

    }

    /**
     * Closed-service dialog on the same layout as the update dialog. It shows only the exit
     * button, which finishes the activity.
     */
    void verrsionNotActive() {
        diVersion=new Dialog(this);
        diVersion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diVersion.setContentView(R.layout.show_online);
        Drawable d = new ColorDrawable(Color.WHITE);
        diVersion.getWindow().setBackgroundDrawable(d);
        WindowManager.LayoutParams lp = diVersion.getWindow().getAttributes();
        lp.gravity=Gravity.CENTER;
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/persian_iran_sans.ttf");
        TextView txt_title=diVersion.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);
        TextView txt=diVersion.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        Button btn_cancel=diVersion.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        Button btn_try=diVersion.findViewById(R.id.button12);
        btn_try.setTypeface(font1);

        txt_title.setText("برنامه در دسترس نیست");
        txt.setText("متاسفانه برنامه در دسترس نیست لطفا دقایقی دیگر دوباره تلاش نمایید.");
        // Hidden and disabled, so the listener set below cannot be reached by a tap.
        btn_try.setVisibility(View.GONE);
        btn_try.setEnabled(false);

        btn_cancel.setText("خروج از برنامه");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diVersion.dismiss();
                finish();
            }

        });
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPay));
                startActivity(browserIntent);
            }

        });

        diVersion.getWindow().setAttributes(lp);
        diVersion.setCanceledOnTouchOutside(false);
        diVersion.setCancelable(false);
        diVersion.show();

    }

    /**
     * Reads categories.json from the assets on a worker thread and keeps only entries whose parent
     * id is not 0.
     */
    void setCategory(){
        Thread thread1=new Thread(){
            @Override
            public void run() {
                String json = null;
                try {
                    InputStream is = getAssets().open("categories.json");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    json = new String(buffer, "UTF-8");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // The statics are replaced with new empty lists before filling, so a second call
                // does not append duplicates.
                arrCategoryId=new ArrayList<>();
                arrCategoryParent=new ArrayList<>();
                arrCategoryName=new ArrayList<>();
                GsonBuilder builder = new GsonBuilder();
                Gson mGson = builder.create();
                List<ExampleCategory> posts = Arrays.asList(mGson.fromJson(json, ExampleCategory[].class));

                if(posts.size()>0){
                    for (int j = 0; j < posts.size(); j++) {
                        // A parent id of 0 marks a top-level category, which is skipped. Example:
                        // {id 1, parent 0} and {id 5, parent 1, name X} leave the lists as "5",
                        // "1", "X".
                        if(posts.get(j).getParentId()!=0){
                            arrCategoryId.add(posts.get(j).getId()+"");
                            arrCategoryParent.add(posts.get(j).getParentId()+"");
                            arrCategoryName.add(posts.get(j).getName());
                        }
                    }
                    Log.wtf("ooooo",arrCategoryId.size()+"**");

                }
        }};
        thread1.start();

    }

    /**
     * Runs after onCreate and again on every return, for example back from location settings, so
     * the connectivity, GPS and version checks repeat until a version reply has been handled. Below
     * API 23 location permission is granted at install, so only newer devices check and request it
     * here, and only until the user denies it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After a parsed version reply nothing below runs, even if the user comes back to this
        // screen.
        if (versionChecked) return;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The order is network, then GPS, then the server version; the first missing
                // condition shows its dialog and the chain stops there.
                if (isOnline()){
                    LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                    if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        try {
                            GET_Version("");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showGPSDisabledAlertToUser();
                    }
                }
                else{
                    online_offline();
                }

            }else if (!permissionDenied){
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION_REQ_CODE);
            }

        }else {
            if (isOnline()){
                LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                if (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    try {
                        GET_Version("");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    showGPSDisabledAlertToUser();
                }
            }
            else{
                online_offline();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested. An empty result array
        // counts as not denied, so onResume asks again.
        permissionDenied = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GPS-off dialog, which the user may dismiss as with its close button. The settings button opens
     * location settings, and onResume re-runs the checks on return.
     */
    void showGPSDisabledAlertToUser() {
        diShowGpsSwtting=new Dialog(this);
        diShowGpsSwtting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diShowGpsSwtting.setContentView(R.layout.show_online);
        Drawable d = new ColorDrawable(Color.WHITE);
        diShowGpsSwtting.getWindow().setBackgroundDrawable(d);
        WindowManager.LayoutParams lp = diShowGpsSwtting.getWindow().getAttributes();
        lp.gravity=Gravity.CENTER;
        TextView txt_title=diShowGpsSwtting.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);
        TextView txt=diShowGpsSwtting.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        Button btn_cancel=diShowGpsSwtting.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        Button btn_try=diShowGpsSwtting.findViewById(R.id.button12);
        btn_try.setTypeface(font1);

        txt_title.setText("موقعیت یاب دستگاه");
        txt.setText("موقعیت یاب دستگاه شما خاموش است، برای استفاده از این برنامه باید آن را روشن کنید.");
        btn_try.setText("رفتن به تنظیمات ");
        btn_cancel.setText("بستن صفحه");

        // Closing still calls GET_Version, so the flow continues with GPS off and lat and lng keep
        // their earlier values.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    GET_Version("");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                diShowGpsSwtting.dismiss();


            }

        });
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return from settings, onResume runs the network, GPS and version checks
                // again.
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
                diShowGpsSwtting.dismiss();
            }
        });

        // Back or an outside tap cancels the dialog, which runs the close button's logic. Its
        // dismiss does not fire this listener again, because only cancel does.
        diShowGpsSwtting.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btn_cancel.performClick();
            }
        });
        diShowGpsSwtting.getWindow().setAttributes(lp);
        diShowGpsSwtting.setCanceledOnTouchOutside(true);
        diShowGpsSwtting.setCancelable(true);
        diShowGpsSwtting.show();
    }

    /**
     * AES-CBC with an HMAC-SHA256 over the base64 IV text followed by the base64 ciphertext text;
     * one key array serves both.
     */
    public static class AesEncryptDecrypt {




        /**
         * init gets no IV, so the cipher provider picks a random one and getIV returns it. The
         * result is base64 (with line breaks) of the JSON that Gson writes from AesEncryptionData,
         * built from the base64 IV, the base64 ciphertext and the hex MAC.
         */
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            final byte[] plaintextBytes = plaintext.getBytes("UTF-8");

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();

            String encryptedData = Base64.encodeToString(cipher.doFinal(plaintextBytes),Base64.NO_WRAP);
            SecretKeySpec signingKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The MAC input order here, IV then ciphertext, both as base64, must match what
            // decrypt checks.
            mac.update(Base64.encode(iv, Base64.NO_WRAP));
            final byte[] macValue = mac.doFinal(encryptedData.getBytes("UTF-8"));
            String macValueString = new String(Hex.encodeHex(macValue));
            AesEncryptionData aesEncryptionData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, macValueString);
            String postData = new Gson().toJson(aesEncryptionData);
            String[] separated={Base64.encodeToString(postData.getBytes("UTF-8"), Base64.DEFAULT),signingKey+"",iv+""};
            return Base64.encodeToString(postData.getBytes("UTF-8"), Base64.DEFAULT);
        }

        /**
         * Decrypt a string with AES algorithm after checking its HMAC.
         *
         * @param v is the Base64 encrypted value to decrypt
         * @return decrypted string, or "MAC mismatch" if the HMAC check fails
         */
        public static String decrypt(byte[] keyValue,String ivValue,String v,String macValue) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encryptdBytes = Base64.decode(v.getBytes("UTF-8"), Base64.DEFAULT);


            SecretKeySpec signingKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The MAC covers the received IV and ciphertext strings, not their decoded bytes, in
            // the same order that encrypt uses.
            mac.update(ivValue.getBytes("UTF-8"));
            final byte[] calcValue = mac.doFinal(v.getBytes("UTF-8"));
            // decodeHex throws on odd-length or non-hex input; decrypt_data catches this like any
            // other failure.
            byte[] expectedValue = Hex.decodeHex(macValue.toCharArray());
            if (!Arrays.equals(calcValue, expectedValue)) {

                return "MAC mismatch";
            }
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decValue = cipher.doFinal(encryptdBytes);
            int index=0;
            for (int i = 0; i < decValue.length-4; i++) {


                if (decValue[i]==34){
                    index=i;
                    break;
                }
            }
            // new String without a charset uses the platform default, which is UTF-8 on Android.
            String plaintext = new String(decValue);

            return plaintext;

        }





    }
    /**
     * Stops the GPS updates started in onCreate. locationListener is null when no updates were
     * requested.
     */
    @Override
    protected void onDestroy() {
        if (locationListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Loads each clicked link in the same WebView instead of handing it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
