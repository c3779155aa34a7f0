/*
 * Runs the home screen for an expert account. It shows the user's profile, an active/inactive
 * status toggle and a side drawer of menu entries, and it keeps the server informed of the toggle
 * and the device location. onResume reloads the bearer token from the "token" preferences and
 * fires GET_profile, GET_MessageInbox and GET_Report; each response is Base64 JSON that
 * decrypt_data unwraps on the UI thread before flags and views are set from it. Outgoing changes
 * go through sendData or sendDataLocation, which encrypt a small JSON object with
 * AesEncryptDecrypt under a key cut from the token and pass it, through the shared Encrypt field,
 * to GET_UpdateProfile. Location comes from a GoogleApiClient connected in onStart and
 * disconnected in onStop, whose listener posts each changed fix. The token must be loaded before
 * any request, because both the Authorization header and the cipher key come from it.
 */
package com.zenlebex.karpaye;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleMessage;
import com.zenlebex.karpaye.Example.ExampleToast;
import com.zenlebex.karpaye.Example.Profile.ExampleProfileCategory;
import com.zenlebex.karpaye.Example.Report.ExampleReport;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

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

public class MainActivityExpert extends AppCompatActivity {


    ImageView imageViewMenu, imageViewStatus, imageViewSend, imageViewTakeImage;
    CircleImageView imageViewuser, imageViewuser2, imageViewProfile;
    TextView textViewUserName, textViewUserDesc, editText, textViewStatus, textViewUserDetail;
    RelativeLayout rl_status;
    /**
     * Mirrors the server's active_location flag. GET_profile sets it, buttonSend flips it, and an
     * expired account forces it to false; sendData turns it into "1" or "0".
     */
    boolean f_user_active = false;
    Button buttonSend;
    Typeface font1, font2;
    /**
     * Parallel lists for the grid menu. MyAdapter reads the name and the icon at the same position
     * from each, so entries must be added in pairs and in the same order, as onCreate does.
     */
    ArrayList<Integer> arrImage = new ArrayList<>();
    ArrayList<String> arrName = new ArrayList<>();
    Dialog dialog = null;
    TextView textViewEstekhdam, textViewExit, textViewMessage, textViewSuport, textViewAbout, textViewLaw, textViewPay
            , textViewEdit, textViewTamdid, textViewErtegha;
    /**
     * Back-press counter for the double-press exit in onBackPressed; a delayed task resets it to
     * 0.
     */
    int intExit = 0;
    /**
     * Envelope parts unpacked by decrypt_data. Every decrypted response overwrites them, so they
     * only ever describe the most recent one.
     */
    String iv = "";
    String mac = "";
    String value = "";
    SharedPreferences sp;
    /**
     * Bearer token read in onResume. It is both the Authorization header value and the source of
     * the 32-character cipher key (characters 2 to 33).
     */
    String strToken = "";
    String strType = "";
    /**
     * Set from the profile's expertVerified field; buttonSend only changes the status while this
     * is true.
     */
    boolean f_verified = false;
    /**
     * Set from the profile's isExpired field. While it is true, buttonSend refuses any status
     * change, and this check takes priority over f_verified.
     */
    boolean f_expired = false;
    Handler handler;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Rebuilt by GET_profile. onResume clears both first, because the category loop appends to
     * strCategory rather than replacing it.
     */
    String strName = "";
    String strCategory = "";
    /**
     * Latest outgoing encrypted payload. sendData and sendDataLocation write it, and
     * GET_UpdateProfile reads it into the request URL, so the value sent is whatever was written
     * last before the request is built.
     */
    String Encrypt = "";
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Dialog diShowGpsSwtting = null;
    LinearLayout li_search;
    /**
     * lat and lng hold the newest fix; latLast and lngLast hold the previous one, so
     * locationListener only posts when the position moved. All four start at 0, so any first fix
     * away from 0,0 is sent.
     */
    double lat = 0, lng = 0, latLast = 0, lngLast = 0;
    Location mLastLocation;
    Dialog di_logout = null;
    /**
     * Static copies of profile fields written by GET_profile, readable from other screens without
     * another request. They stay empty until that response has been applied.
     */
    public static String faExpired = "";
    Dialog diMessagePopUp = null;
    public static String uniqueCode = "";


    /**
     * The call order matters. installing loads the fonts and header views, menuList then styles
     * the drawer entries with font1, and onClick needs views from both. Calling them in any other
     * order leaves fields null when typefaces or listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_expert);

        // Keeps the display on while this activity's window is visible.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        installing();
        menuList();
        onClick();


        // Nine name/icon pairs for the grid in show_menu, added together so the two lists stay
        // index-aligned.
        arrImage.add(R.drawable.exit);
        arrName.add("خروج از حساب");
        arrImage.add(R.drawable.about);
        arrName.add("درباره ما");
        arrImage.add(R.drawable.law);
        arrName.add("قوانین");
        arrImage.add(R.drawable.suport);
        arrName.add("پشتیبانی");
        arrImage.add(R.drawable.employee);
        arrName.add("استخدام نیرو");
        arrImage.add(R.drawable.increase);
        arrName.add("ارتقا حساب");
        arrImage.add(R.drawable.message);
        arrName.add("صندوق پیام");
        arrImage.add(R.drawable.pay);
        arrName.add("پرداخت ها");
        arrImage.add(R.drawable.try_1);
        arrName.add("تمدید دوره");

        // The client is only built here. onStart connects it and onStop disconnects it; once
        // connected, connectionListener starts location updates.
        mGoogleApiClient = new GoogleApiClient.Builder(MainActivityExpert.this)
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        // Must run before the first connection, because startLocationUpdates passes
        // mLocationRequest to the fused provider.
        createLocationRequest();

    }


    /**
     * Loads both fonts and binds the header views, then gives the header its inactive look before
     * any profile arrives. GET_profile later replaces that look with the server's state.
     */
    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans_Bold.ttf");

        imageViewMenu = (ImageView) findViewById(R.id.imageView);
        imageViewStatus = (ImageView) findViewById(R.id.imageView3);
        imageViewSend = (ImageView) findViewById(R.id.imageView1);
        imageViewuser = (CircleImageView) findViewById(R.id.circleImageView);
        textViewUserName = (TextView) findViewById(R.id.textView);
        textViewUserName.setTypeface(font1);
        textViewUserDesc = (TextView) findViewById(R.id.textView2);
        textViewUserDesc.setTypeface(font1);
        textViewStatus = (TextView) findViewById(R.id.textView3);
        textViewStatus.setTypeface(font1);
        textViewUserDetail = (TextView) findViewById(R.id.textView5);
        textViewUserDetail.setTypeface(font1);
        textViewUserDetail.setVisibility(View.VISIBLE);

        editText = (TextView) findViewById(R.id.editText23);
        editText.setTypeface(font1);


        buttonSend = (Button) findViewById(R.id.button2);
        buttonSend.setTypeface(font1);


        rl_status = (RelativeLayout) findViewById(R.id.rl_header);
        // Starting state is inactive, with the matching background and the HTML-coloured status
        // line; the button and name colours below match the same state.
        rl_status.setBackgroundResource(R.drawable.shape_inactive);
        String text = "<font color=#000000 size=20px> شما اکنون </font> <font color=#1AB9FA size=14px> غیرفعال </font><font color=#000000 size=14px> هستید </font>";
        textViewStatus.setText(Html.fromHtml(text));

        String text1 = "<font color=#1AB9FA size=14px> بنویسید </font><font color=#000000 size=14px> به دنبال چه هستید؟ </font>";
        editText.setHint(Html.fromHtml(text1));


        TextView textViewSearch = (TextView) findViewById(R.id.textView61);
        textViewSearch.setTypeface(font1);

        li_search = (LinearLayout) findViewById(R.id.li_comment);

        textViewUserName.setTextColor(Color.parseColor("#022F58"));
        textViewUserDesc.setTextColor(Color.parseColor("#5A5A5A"));
        buttonSend.setBackgroundResource(R.drawable.button_dark_blue);


        // The drawer and its panel are used by the menu button and by every drawer entry in
        // onClick to open and close it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer);

        drawerLayout.setDrawerListener(myDrawerListener);

        // consume touches so they don't reach the content behind the drawer
        drawerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


    }

    /**
     * Wires every tap handler. Each drawer entry starts its screen and then closes the drawer, so
     * the drawer is already shut on return.
     */
    void onClick() {

        // Opening the search screen needs GPS on and, from API 23 (above LOLLIPOP_MR1), the
        // fine-location runtime permission. With GPS off the settings dialog opens. With the
        // permission missing, it is requested with REQUEST_PERMISSION_REQ_CODE and no navigation
        // happens. Otherwise MainActivityUser starts with the extra karpaye=0.
        li_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Runtime permissions exist only from API 23, so older devices go straight to
                    // the screen once GPS is on.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(MainActivityExpert.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivityExpert.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                        } else {
                            Intent intent = new Intent(MainActivityExpert.this, MainActivityUser.class);
                            intent.putExtra("karpaye", "0");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivityExpert.this, MainActivityUser.class);
                        intent.putExtra("karpaye", "0");
                        startActivity(intent);

                    }
                } else {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                }

            }
        });
        // Applies the same GPS and permission gate as li_search to taps on the search field.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(MainActivityExpert.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivityExpert.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                        } else {
                            Intent intent = new Intent(MainActivityExpert.this, MainActivityUser.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivityExpert.this, MainActivityUser.class);
                        intent.putExtra("karpaye", "0");
                        startActivity(intent);

                    }
                } else {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                }


            }
        });


        // Expiry is checked first, so an expired account cannot toggle even when verified. A
        // verified account flips f_user_active, swaps the header colours, button background, icon
        // and status text to match, and then sendData posts the new state. An unverified account
        // only gets a toast.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (f_expired) {
                    Toast.makeText(MainActivityExpert.this, "حساب کابری شما به پایان رسیده لطفا حساب خود را تمدید نمایید", Toast.LENGTH_LONG).show();
                } else if (f_verified) {
                    // The button label names the action the next tap performs, so it always reads
                    // the opposite of the current state.
                    if (f_user_active) {
                        f_user_active = false;
                        textViewUserName.setTextColor(Color.parseColor("#022F58"));
                        buttonSend.setBackgroundResource(R.drawable.button_dark_blue);
                        buttonSend.setText("فعال کردن");
                        rl_status.setBackgroundResource(R.drawable.shape_inactive);
                        imageViewStatus.setImageResource(R.drawable.nerd);
                        String text = "<font color=#000000 size=20px> شما اکنون </font> <font color=#022F58 size=14px> غیرفعال </font><font color=#000000 size=14px> هستید </font>";
                        textViewStatus.setText(Html.fromHtml(text));
                        textViewUserDetail.setVisibility(View.VISIBLE);

                    } else {
                        f_user_active = true;
                        textViewUserName.setTextColor(Color.parseColor("#1AB9FA"));
                        buttonSend.setBackgroundResource(R.drawable.button_light_blue);
                        rl_status.setBackgroundResource(R.drawable.shape_active);
                        buttonSend.setText("غیرفعال کردن");
                        imageViewStatus.setImageResource(R.drawable.nerd_1);
                        String text = "<font color=#000000 size=20px> شما اکنون </font> <font color=#1AB9FA size=14px> فعال </font><font color=#000000 size=14px> هستید </font>";
                        textViewStatus.setText(Html.fromHtml(text));
                        textViewUserDetail.setVisibility(View.VISIBLE);
                    }
                    // Runs after the flag flip, so the server receives the new value.
                    sendData();
                } else {
                    Toast.makeText(MainActivityExpert.this, "حساب کاربری شما غیرفعال است پس از تایید مدیریت شروع به فعالیت کنید", Toast.LENGTH_LONG).show();
                }

            }
        });

        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(drawerView);
            }
        });

        textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, Profile.class));
                drawerLayout.closeDrawer(drawerView);
            }
        });


        textViewEstekhdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, Profile.class));
                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewSuport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, ReportProblem.class));

                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ExitUser only opens a confirmation dialog; the logout itself happens in that
                // dialog's yes button.
                ExitUser();
                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, Message.class));

                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivityExpert.this, ShowWebView.class);
                // Both web pages are built by appending a path to Splash.urlPay and are shown in
                // ShowWebView through the url extra.
                intent.putExtra("url", Splash.urlPay + "rule");
                MainActivityExpert.this.startActivity(intent);

                drawerLayout.closeDrawer(drawerView);
            }
        });
        textViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivityExpert.this, ShowWebView.class);
                intent.putExtra("url", Splash.urlPay + "about");
                MainActivityExpert.this.startActivity(intent);

                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, Payment.class));
                drawerLayout.closeDrawer(drawerView);
            }
        });


        textViewTamdid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, ExtendPeriod.class));
                drawerLayout.closeDrawer(drawerView);
            }
        });


        textViewErtegha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityExpert.this, ExtraPacket.class));
                drawerLayout.closeDrawer(drawerView);
            }
        });


    }

    /**
     * Builds a dialog with a three-column grid of the arrName entries, so the nine entries fill
     * three rows. The panel width is 90% of the screen: on a 1080 px wide display that is 1080 -
     * 1080/10 = 972 px. Integer division drops any remainder.
     */
    void show_menu() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.show_menu);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // lp is the window's own attributes object, so the gravity set on it takes effect through
        // the setAttributes call below.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_menu_anim;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int heightPixels = dm.heightPixels;
        final int w = dm.widthPixels;

        LinearLayout rl = dialog.findViewById(R.id.li);
        rl.getLayoutParams().width = w - (w / 10);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageView10);

        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.rcycle);
        mRecyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new GridLayoutManager(MainActivityExpert.this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // MyAdapter takes arrName for its item count but binds from both outer lists, which is why
        // the two lists must have equal length.
        mAdapter = new MyAdapter(MainActivityExpert.this, arrName);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.getWindow().setAttributes(lp);
        // A tap outside the panel, the back key or the close icon all dismiss the menu.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Finishing needs two presses within 2 seconds. The first press makes intExit 1, shows a hint
     * and schedules a reset to 0 after 2000 ms. A second press before the reset makes it 2 and
     * finishes. A press after the reset counts as a first press again.
     */
    @Override
    public void onBackPressed() {
        intExit = intExit + 1;
        if (intExit < 2) {
            Toast.makeText(MainActivityExpert.this, "برای خروج دوباره دکمه بازگشت را انتخاب نمایید", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intExit = 0;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Static helper for the envelope format exchanged with the server: AES-CBC ciphertext plus an
     * HMAC-SHA256 over the Base64 IV and the Base64 ciphertext, both keyed by the same bytes.
     */
    public static class AesEncryptDecrypt {
        /**
         * keyValue must be 16, 24 or 32 bytes for AES; the callers pass the 32 bytes of a token
         * substring. init gets no IV, so the cipher generates a random one, and getIV reads it
         * back for the envelope.
         */
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {

            Key key = new SecretKeySpec(keyValue, "AES");
            String serializedPlaintext = plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            // NO_WRAP keeps the ciphertext on one line, which matters because the MAC is computed
            // over exactly this string.
            String encryptedData = Base64.encodeToString(c.doFinal(plaintextBytes), Base64.NO_WRAP);
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC input is the Base64 IV text followed by the Base64 ciphertext text, not the
            // raw bytes. decrypt feeds the same two strings in the same order.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // Hex-encodes the 32-byte tag into 64 lowercase characters.
            String mac = new String(Hex.encodeHex(calcMac));
            // Gson serializes the IV, ciphertext and MAC strings into one JSON object.
            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, mac);
            String aesDataJson = new Gson().toJson(aesData);

            String[] ss = new String[3];
            ss[0] = Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
            ss[1] = macKey + "";
            ss[2] = iv + "";

            // The DEFAULT flag inserts line breaks and a trailing newline into the result, which
            // sendData and sendDataLocation strip before the value goes into the URL.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        /**
         * Verifies before it decrypts. The MAC is recomputed from ivValue and encryptedData as
         * received strings and compared with the hex-decoded macValue. On a mismatch it returns
         * the literal text "MAC mismatch" instead of throwing, so callers receive a string either
         * way. Malformed hex or Base64 input, or bad padding, throws instead.
         */
        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {
            String s;

            Key key = new SecretKeySpec(keyValue, "AES");
            // IV and ciphertext are Base64-decoded for the cipher, while the MAC below uses their
            // text forms.
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));

            byte[] mac = Hex.decodeHex(macValue.toCharArray());
            if (!Arrays.equals(calcMac, mac)) {
                return s = "MAC mismatch";
            }

            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] decValue = c.doFinal(decodedValue);


            int firstQuoteIndex = 0;
            int roundedSize = (decValue.length) - 4;
            for (int i = 0; i < roundedSize; i++) {
                if (decValue[i] == '"') {
                    firstQuoteIndex = i;
                    break;
                }
            }

            // The plaintext is built with the platform default charset, which is UTF-8 on Android.
            s = new String(decValue);

            return s;

        }
    }

    /**
     * Binds one item_menu cell per entry. The count comes from mDataSet, while the text and icon
     * come from the activity's arrName and arrImage at the same position.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Random mRandom = new Random();
        private ArrayList<String> mDataSet;
        private Context mContext;

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false);

            ViewHolder vh = new ViewHolder(v);

            return vh;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textViewTitle;
            /**
             * Each holder loads the bold font from assets again when it is created.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans_Bold.ttf");

            public ViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.imageView4);
                textViewTitle = (TextView) v.findViewById(R.id.textView6);
                textViewTitle.setTypeface(font1);


                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                final int heightPixels = dm.heightPixels;
                final int widthPixels = dm.widthPixels;

            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // position runs from 0 to getItemCount()-1. arrImage must be at least as long as
            // mDataSet, or this line throws IndexOutOfBoundsException.
            holder.textViewTitle.setText(arrName.get(position));
            holder.imageView.setImageResource(arrImage.get(position));


        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }


    /**
     * Registered on the drawer in installing. No callback takes any action, including each branch
     * of the state switch.
     */
    DrawerLayout.DrawerListener myDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            switch (newState) {
                case DrawerLayout.STATE_DRAGGING: {
                    break;
                }

                case DrawerLayout.STATE_IDLE: {
                    break;
                }

                case DrawerLayout.STATE_SETTLING: {
                    break;
                }
            }
        }
    };


    /**
     * Unwraps a server response. It Base64-decodes the text to JSON, reads iv, mac and value
     * through JsonDecode into the shared fields, takes the key as characters 2 to 33 of strToken,
     * and passes all four to CheckNum.AesEncryptDecrypt.decrypt. Any exception is logged and
     * yields an empty string, including a token shorter than 34 characters, a non-JSON body or a
     * null field, so callers must handle "" as well as a text result.
     */
    String decrypt_data(String s) {

        String result = "";

        try {
            String str = new String(Base64.decode(s.getBytes("UTF-8"), Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(str, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();


            // substring(2, 34) yields 32 characters, and for an ASCII token getBytes gives 32
            // bytes. Example: a 40-character token loses its first two characters and its last
            // six.
            String key = strToken.substring(2, 34);
            result = CheckNum.AesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
            Log.wtf("error_decrypt_data", "" + e);
        }

        return result;
    }




    /**
     * Fetches person/showProfile with the bearer token and applies the result to the screen.
     * OkHttp calls onResponse on a background thread, so the body is read there, and all work
     * touching views, including decryption and parsing, is posted to the UI thread. A network
     * failure only cancels the call and leaves the screen as it was.
     */
    void GET_profile() throws IOException {
        OkHttpClient client = new OkHttpClient();
        final Request request;

        request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/showProfile")
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The one-element array lets the posted Runnable replace the body text while the
                // variable itself stays final.
                final String[] myResponse = {response.body().string()};

                try {
                    MainActivityExpert.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile123", "" + myResponse[0] + "-*");


                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleProfileCategory posts = new ExampleProfileCategory();
                                // An empty decrypt result makes Gson return null here. The next
                                // line then throws, and the catch below logs it and leaves the
                                // screen unchanged.
                                posts = mGson.fromJson(myResponse[0], ExampleProfileCategory.class);

                                // Only the exact string "1" counts as verified.
                                if (!posts.getExpertVerified().equals("1")) {
                                    Toast.makeText(MainActivityExpert.this, "حساب کاربری شما تایید نشده", Toast.LENGTH_SHORT).show();
                                    f_verified = false;
                                } else {
                                    f_verified = true;


                                }
                                // Only "0" means inactive; any other value shows the active look,
                                // the same look buttonSend sets.
                                if (posts.getActiveLocation().equals("0")) {
                                    f_user_active = false;
                                    textViewUserName.setTextColor(Color.parseColor("#022F58"));
                                    buttonSend.setBackgroundResource(R.drawable.button_dark_blue);
                                    buttonSend.setText("فعال کردن");
                                    rl_status.setBackgroundResource(R.drawable.shape_inactive);
                                    imageViewStatus.setImageResource(R.drawable.nerd);
                                    String text = "<font color=#000000 size=20px> شما اکنون </font> <font color=#022F58 size=14px> غیرفعال </font><font color=#000000 size=14px> هستید </font>";
                                    textViewStatus.setText(Html.fromHtml(text));
                                    textViewUserDetail.setVisibility(View.VISIBLE);
                                } else {
                                    f_user_active = true;
                                    textViewUserName.setTextColor(Color.parseColor("#1AB9FA"));
                                    buttonSend.setBackgroundResource(R.drawable.button_light_blue);
                                    rl_status.setBackgroundResource(R.drawable.shape_active);
                                    buttonSend.setText("غیرفعال کردن");
                                    imageViewStatus.setImageResource(R.drawable.nerd_1);
                                    String text = "<font color=#000000 size=20px> شما اکنون </font> <font color=#1AB9FA size=14px> فعال </font><font color=#000000 size=14px> هستید </font>";
                                    textViewStatus.setText(Html.fromHtml(text));
                                    textViewUserDetail.setVisibility(View.VISIBLE);
                                }


                                // The same avatar URL goes into the header image and the drawer
                                // image; the placeholder also stands in when loading fails.
                                Picasso.with(MainActivityExpert.this)
                                        .load(Splash.urlImage + posts.getAvatar())
                                        .placeholder(R.drawable.profileimage)
                                        .error(R.drawable.profileimage)
                                        .into(imageViewuser);

                                Picasso.with(MainActivityExpert.this)
                                        .load(Splash.urlImage + posts.getAvatar())
                                        .placeholder(R.drawable.profileimage)
                                        .error(R.drawable.profileimage)
                                        .into(imageViewuser2);


                                strName = posts.getFname() + " " + posts.getLname();

                                // Joins the category names with a comma after each, and the
                                // substring then drops the last comma. Names A and B give "A,B,"
                                // and then "A,B". With no categories the string is empty,
                                // substring(0, -1) throws, and the catch sets the string to empty.
                                for (int j = 0; j < posts.getCategories().size(); j++) {
                                    strCategory = strCategory + posts.getCategories().get(j).getName() + ",";
                                }
                                try {
                                    strCategory = strCategory.substring(0, strCategory.length() - 1);
                                } catch (Exception e) {
                                    strCategory = "";
                                }


                                textViewUserName.setText(strName);
                                textViewUserDesc.setText(strCategory);
                                // Published to the static fields on every successful profile load,
                                // overwriting earlier values.
                                faExpired = posts.getFaExpireAt();
                                uniqueCode = posts.getUniqueCode();
                                Log.wtf("posts.getFaExpireAt()", posts.getFaExpireAt()+"---");
                                // An expired account is forced inactive, and sendData tells the
                                // server active_location "0" at once.
                                if (posts.getIsExpired().equals("1")) {
                                    f_expired = true;
                                    f_user_active = false;
                                    sendData();
                                } else {
                                    f_expired = false;


                                }
                                // The help text replaces whatever the detail view showed before.
                                textViewUserDetail.setText(posts.getHelpText());

                            } catch (Exception e) {
                                Log.wtf("111111", "" + e + "---");
                            }


                        }
                    });
                } catch (Exception e) {
                    Log.wtf("22222", "" + e + "---");
                }

            }
        });

    }

    /**
     * Posts the toggle state. f_user_active becomes "1" or "0" in {"active_location": ...}, which
     * is encrypted with the token-derived key, stripped of spaces and newlines, and sent by
     * GET_UpdateProfile. The substring call sits outside any try here, so a token shorter than 34
     * characters throws out of this method.
     */
    void sendData() {
        String strActivation;

        if (f_user_active) {
            strActivation = "1";
        } else {
            strActivation = "0";
        }


        String key = "";

        JSONObject obj = new JSONObject();
        try {
            obj.put("active_location", strActivation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        key = strToken.substring(2, 34);


        try {
            AesEncryptDecrypt aesCipher = new AesEncryptDecrypt();

            // obj + "" gives the JSONObject's compact JSON text. If encryption throws, Encrypt
            // keeps its previous value.
            Encrypt = aesCipher.encrypt(key.getBytes(), obj + "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error", e + "");
        }


        // Removes the line breaks that Base64.DEFAULT put into the encoded envelope so the value
        // fits in the URL.
        Encrypt = Encrypt.replace(" ", "");
        Encrypt = Encrypt.replace("\n", "");
        try {
            GET_UpdateProfile(Encrypt);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Follows the same path as sendData, with {"lat": lat, "lng": lng} from the newest fix as the
     * plaintext. locationListener calls it whenever the position changes.
     */
    void sendDataLocation() {


        String key = "";

        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        key = strToken.substring(2, 34);


        try {
            AesEncryptDecrypt aesCipher = new AesEncryptDecrypt();

            Encrypt = aesCipher.encrypt(key.getBytes(), obj + "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error", e + "");
        }


        Encrypt = Encrypt.replace(" ", "");
        Encrypt = Encrypt.replace("\n", "");
        try {
            GET_UpdateProfile(Encrypt);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends the current Encrypt field as the data query parameter of person/updateProfile, with
     * the bearer token in the header. The response is decrypted and parsed into ExampleToast on
     * the UI thread. Parse errors are only logged, and a network failure only cancels the call.
     */
    void GET_UpdateProfile(String str_encript) throws IOException {
        OkHttpClient client = new OkHttpClient();
        final Request request;

        request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/updateProfile?data=" + Encrypt)
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String[] myResponse = {response.body().string()};

                try {
                    MainActivityExpert.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Decryption runs on the UI thread, like every other response in this
                            // screen.
                            myResponse[0] = decrypt_data(myResponse[0]);


                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleToast posts = mGson.fromJson(myResponse[0], ExampleToast.class);

                            } catch (Exception e) {
                                Log.wtf("error_GET_UpdateProfile", "" + e);
                            }


                        }
                    });
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Checks for new inbox messages by comparing the first returned message's id with the
     * idMessage value saved in the token preferences, which is 0 if none is saved. Example: with
     * 12 saved and a first id of 15, showMessageInbox runs, 15 is saved, new becomes "1" and the
     * drawer label is highlighted. The next check, returning 15 again, shows the plain label. An
     * empty list leaves the label as it was, and any parse error resets it to plain.
     */
    void GET_MessageInbox() throws IOException {
        OkHttpClient client = new OkHttpClient();
        final Request request;

        request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/getMessages")
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String[] myResponse = {response.body().string()};

                try {
                    MainActivityExpert.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_MessageInbox", "" + myResponse[0]);
                            // An empty decrypt result makes fromJson return null, so asList throws
                            // and the catch shows the plain label.
                            myResponse[0] = decrypt_data(myResponse[0]);

                            Log.wtf("GET_MessageInbox", "" + myResponse[0].length());

                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                List<ExampleMessage> posts = Arrays.asList(mGson.fromJson(myResponse[0], ExampleMessage[].class));

                                sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                int intMessageIdSave = sp.getInt("idMessage", 0);
                                if (posts.size() > 0) {
                                    // parseInt throws on a non-numeric id, and the catch turns
                                    // that into the plain label.
                                    int intMessageId = Integer.parseInt(posts.get(0).getId());
                                    if (intMessageId > intMessageIdSave) {
                                        showMessageInbox();
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putInt("idMessage", intMessageId);
                                        edit.putString("new", "1");
                                        // commit writes synchronously, so the saved id is stored
                                        // before the next check runs.
                                        edit.commit();

                                        String text = "<font color=#022F58 size=20px>صندوق پیام کارپایه </font> <font color=#ff1d61 size=14px> (پیام جدید) </font>";
                                        textViewMessage.setText(Html.fromHtml(text));


                                    } else {
                                        textViewMessage.setText("صندوق پیام");
                                    }
                                }
                            } catch (Exception e) {
                                textViewMessage.setText("صندوق پیام");
                            }


                        }
                    });
                } catch (Exception e) {
                    textViewMessage.setText("صندوق پیام");
                }

            }
        });

    }

    /**
     * Works like GET_MessageInbox for support replies. It reads person/reports, compares the first
     * report's id with idSuport, and on a larger id shows showMessageSuport, saves the id, sets
     * newSuport to "1" and highlights the support entry. A null reports list or any parse error
     * falls into the catch and resets the plain label.
     */
    void GET_Report() throws IOException {
        OkHttpClient client = new OkHttpClient();
        final Request request;

        request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/reports")
                .build();


        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String[] myResponse = {response.body().string()};

                try {
                    MainActivityExpert.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile", "" + myResponse[0] + "*");
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile", "" + myResponse[0] + "-*");
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleReport posts = mGson.fromJson(myResponse[0], ExampleReport.class);

                                sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                int intMessageIdSave = sp.getInt("idSuport", 0);
                                // With zero reports the label is left untouched, as in the inbox
                                // check.
                                if (posts.getReports().size() > 0) {
                                    int intMessageId = Integer.parseInt(posts.getReports().get(0).getId());
                                    if (intMessageId > intMessageIdSave) {
                                        showMessageSuport();
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putInt("idSuport", intMessageId);
                                        edit.putString("newSuport", "1");
                                        edit.commit();
                                        String text = "<font color=#022F58 size=20px>پشتیبانی کارپایه </font> <font color=#ff1d61 size=14px> (پیام جدید) </font>";
                                        textViewSuport.setText(Html.fromHtml(text));
                                    } else {
                                        textViewSuport.setText("پشتیبانی");
                                    }
                                }
                            } catch (Exception e) {
                                textViewSuport.setText("پشتیبانی");
                            }


                        }
                    });
                } catch (Exception e) {
                    textViewSuport.setText("پشتیبانی");
                }

            }
        });

    }

    /**
     * Shows a centred notice card 100 px narrower than the screen, which is 980 px on a 1080 px
     * display, using the layout's own text. diMessagePopUp is reassigned each time, so only the
     * latest dialog stays referenced.
     */
    void showMessageInbox() {
        diMessagePopUp = new Dialog(this);
        diMessagePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);

        diMessagePopUp.setContentView(R.layout.show_new_message);

        diMessagePopUp.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = diMessagePopUp.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int heightPixels = dm.heightPixels;
        final int w = dm.widthPixels;

        CardView rl = diMessagePopUp.findViewById(R.id.card);
        rl.getLayoutParams().width = w - 100;

        TextView textView = diMessagePopUp.findViewById(R.id.textView231);
        textView.setTypeface(font1);


        diMessagePopUp.getWindow().setAttributes(lp);
        diMessagePopUp.setCanceledOnTouchOutside(true);

        diMessagePopUp.setCancelable(true);
        diMessagePopUp.show();
    }

    /**
     * Shows the same card as showMessageInbox, with its text replaced by the support notice. When
     * both checks find something, two cards open and the field keeps only the later one.
     */
    void showMessageSuport() {
        diMessagePopUp = new Dialog(this);
        diMessagePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);

        diMessagePopUp.setContentView(R.layout.show_new_message);

        diMessagePopUp.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = diMessagePopUp.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int heightPixels = dm.heightPixels;
        final int w = dm.widthPixels;

        CardView rl = diMessagePopUp.findViewById(R.id.card);
        rl.getLayoutParams().width = w - 100;

        TextView textView = diMessagePopUp.findViewById(R.id.textView231);
        textView.setTypeface(font1);
        textView.setText("پیام جدید از پشتیبانی کارپایه دریافت کرده اید، برای نمایش پیام به قسمت پشتیبانی مراجعه نمایید.");

        diMessagePopUp.getWindow().setAttributes(lp);
        diMessagePopUp.setCanceledOnTouchOutside(true);

        diMessagePopUp.setCancelable(true);
        diMessagePopUp.show();
    }

    /**
     * Confirmation dialog that only its buttons can close, because cancelling and outside touches
     * are disabled. The yes button blanks active, token, phone and price in the token preferences
     * with a synchronous commit, then opens Splash and finishes this screen; the no button just
     * dismisses.
     */
    void ExitUser() {
        di_logout = new Dialog(this);
        di_logout.requestWindowFeature(Window.FEATURE_NO_TITLE);

        di_logout.setContentView(R.layout.show_online);

        di_logout.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = di_logout.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;

        final TextView txt_title = (TextView) di_logout.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);
        txt_title.setText("خروج از پروفایل");

        final TextView txt = (TextView) di_logout.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        txt.setText("آیا تمایل دارید از پروفایل(حساب کاربری) خود خارج شوید؟");

        final Button btn_cancel = (Button) di_logout.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        btn_cancel.setText("خیر");


        final Button btn_try = (Button) di_logout.findViewById(R.id.button12);
        btn_try.setTypeface(font1);
        btn_try.setText("بله");


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                di_logout.dismiss();
            }
        });
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("active", "");
                edit.putString("token", "");
                edit.putString("phone", "");
                edit.putString("price", "");
                // commit finishes before Splash starts, so Splash reads the cleared token.
                edit.commit();
                startActivity(new Intent(MainActivityExpert.this, Splash.class));
                finish();
                di_logout.dismiss();
            }
        });

        di_logout.getWindow().setAttributes(lp);
        di_logout.setCanceledOnTouchOutside(false);
        di_logout.setCancelable(false);
        di_logout.show();
    }

    /**
     * Binds and styles the drawer entries and the drawer's avatar, relying on font1 already having
     * been loaded by installing. The two footer texts open the same web address through
     * ACTION_VIEW.
     */
    void menuList() {
        textViewEstekhdam = (TextView) findViewById(R.id.textView7);
        textViewEstekhdam.setTypeface(font1);

        textViewPay = (TextView) findViewById(R.id.textView8);
        textViewPay.setTypeface(font1);

        textViewTamdid = (TextView) findViewById(R.id.textView10);
        textViewTamdid.setTypeface(font1);

        textViewErtegha = (TextView) findViewById(R.id.textView113);
        textViewErtegha.setTypeface(font1);

        textViewMessage = (TextView) findViewById(R.id.textView11);
        textViewMessage.setTypeface(font1);

        textViewSuport = (TextView) findViewById(R.id.textView12);
        textViewSuport.setTypeface(font1);

        textViewAbout = (TextView) findViewById(R.id.textView13);
        textViewAbout.setTypeface(font1);

        textViewLaw = (TextView) findViewById(R.id.textView14);
        textViewLaw.setTypeface(font1);

        textViewExit = (TextView) findViewById(R.id.textView15);
        textViewExit.setTypeface(font1);

        textViewEdit = (TextView) findViewById(R.id.textView112);
        textViewEdit.setTypeface(font1);


        imageViewuser2 = (CircleImageView) findViewById(R.id.circleImageView2);


        TextView txt = (TextView) findViewById(R.id.textView16);
        txt.setTypeface(font1);

        TextView txt1 = (TextView) findViewById(R.id.textView17);
        txt1.setTypeface(font1);


        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example"));
                startActivity(intent);
            }
        });
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example"));
                startActivity(intent);
            }
        });

    }



    /**
     * Runs on every return to this screen. It reloads the token and type, clears the name and
     * category buffers that GET_profile appends to, and fires the three requests, which may
     * complete in any order. It then requests the location permission on API 23+ if it is missing;
     * otherwise it shows the GPS dialog when the GPS provider is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);

        strToken = sp.getString("token", "");
        strType = sp.getString("type", "");
        strName = "";
        strCategory = "";


        // The three calls only enqueue requests, so their results arrive later in each callback
        // rather than here.
        try {
            GET_profile();

            GET_MessageInbox();

            GET_Report();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The permission check comes first; the GPS dialog only appears once the permission is
        // present or not needed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(MainActivityExpert.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivityExpert.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
        }
        else {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
            }
        }

    }



    /**
     * Request code passed with every location permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;


    /**
     * After a grant, updates start at once if the client is already connected; otherwise
     * onConnected starts them later. A denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivityExpert.this, "مجوز داده شد", Toast.LENGTH_SHORT).show();
                    if (mGoogleApiClient.isConnected()) startLocationUpdates();
                } else {
                    Toast.makeText(MainActivityExpert.this, "مجوز داده نشد", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Reuses the show_online layout with GPS texts. The close button requests the location
     * permission if it is still missing and keeps the dialog open; with the permission present it
     * just dismisses. The settings button opens the system location settings and dismisses the
     * dialog.
     */
    void showGPSDisabledAlertToUser() {

        diShowGpsSwtting = new Dialog(this);
        diShowGpsSwtting.requestWindowFeature(Window.FEATURE_NO_TITLE);

        diShowGpsSwtting.setContentView(R.layout.show_online);

        diShowGpsSwtting.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = diShowGpsSwtting.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;


        final TextView txt_title = (TextView) diShowGpsSwtting.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);

        final TextView txt = (TextView) diShowGpsSwtting.findViewById(R.id.textView84);
        txt.setTypeface(font1);

        final Button btn_cancel = (Button) diShowGpsSwtting.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);

        final Button btn_try = (Button) diShowGpsSwtting.findViewById(R.id.button12);
        btn_try.setTypeface(font1);

        txt_title.setText("موقعیت یاب دستگاه");
        txt.setText("موقعیت یاب دستگاه شما خاموش است، برای استفاده از این برنامه باید آن را روشن کنید.");
        btn_try.setText("رفتن به تنظیمات ");
        btn_cancel.setText("بستن صفحه");


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Every tap on close repeats the request while the permission is missing, so the
                // dialog stays until the permission is granted or the user taps outside it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                        && ContextCompat.checkSelfPermission(MainActivityExpert.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivityExpert.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                }
                else {
                    diShowGpsSwtting.dismiss();
                }
            }
        });


        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);

                diShowGpsSwtting.dismiss();
            }
        });
        diShowGpsSwtting.getWindow().setAttributes(lp);
        diShowGpsSwtting.setCanceledOnTouchOutside(true);

        diShowGpsSwtting.setCancelable(true);
        diShowGpsSwtting.show();
    }

    /**
     * Polls the fused provider's last known location once a second by reposting the same Runnable
     * every 1000 ms on a Handler bound to the calling thread's looper. It only logs; it updates
     * neither lat nor lng, and it keeps repeating until its callbacks are removed from handler.
     */
    void getLOcationBackGround() {
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if (mLastLocation != null) {
                    String s = "LAT: " + mLastLocation.getLatitude() + ",LNG: " + mLastLocation.getLongitude();

                    Log.wtf("location", s + "");
                }
                Log.wtf("lasLNT", "" + lat);
                handler.postDelayed(this, 1000);
            }
        });

    }

    /**
     * Receives the fused updates requested in startLocationUpdates. It stores the fix and calls
     * sendDataLocation only when the latitude or longitude differs from the previous fix, then
     * records this fix as the previous one. Example: fixes (35.7, 51.4), (35.7, 51.4), (35.8,
     * 51.4) send only the first and the third.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            String s = loc.getLatitude() + "," + loc.getLongitude();
            lat = loc.getLatitude();
            lng = loc.getLongitude();
           if ( lat!=latLast || lng!=lngLast)
           {
               sendDataLocation();
           }
            latLast = lat;
            lngLast = lng;
        }

    };

    /**
     * onConnected starts location updates, which needs both the connection and the permission; a
     * suspension takes no action.
     */
    GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int arg0) {
        }

        @Override
        public void onConnected(Bundle arg0) {
            startLocationUpdates();
        }

    };


    /**
     * A failed connection takes no action, so no location updates arrive until a later onStart
     * connects successfully.
     */
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult arg0) {
        }

    };

    /**
     * Click listener that copies the last known location into lat and lng without sending it. It
     * keeps its own mLastLocation, separate from the activity field, and a null last location
     * leaves lat and lng unchanged.
     */
    View.OnClickListener getMyLocation = new View.OnClickListener() {
        Location mLastLocation;

        @Override
        public void onClick(View arg0) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                String s = "[ LAT: " + mLastLocation.getLatitude() + ", LON: " + mLastLocation.getLongitude();
                lat = mLastLocation.getLatitude();
                lng = mLastLocation.getLongitude();

            }


        }
    };

    /**
     * Asks for high-accuracy fixes about every 10 s, accepting them as often as every 5 s.
     */
    void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Does nothing without the fine-location permission; onRequestPermissionsResult calls it again
     * after a grant.
     */
    void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
    }

    /**
     * Exceptions from the removal are ignored, so the callers in onStop need no handling of their
     * own.
     */
    void stopLocationUpdates() {

        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
        } catch (Exception e) {

        }

    }

    /**
     * Connecting here pairs with the disconnect in onStop; the result arrives in
     * connectionListener or connectionFailedListener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();

    }

    /**
     * Updates are removed before disconnecting, and only while connected. A later onStart
     * reconnects, and onConnected requests updates again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

}
