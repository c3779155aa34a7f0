/*
 * Drives the home screen for a signed-in user. It loads the session values kept in the "token"
 * preferences, wires the drawer menu and buttons, and starts location updates that feed the static
 * lat and lng. onCreate must run installing and menuList before OnClick, because the click
 * handlers attach to views those two methods look up. Each onResume polls two server endpoints;
 * decrypt_data opens their Base64 JSON replies with a key cut from the token, and the newest id is
 * compared against ids stored in preferences. Typing in the search box filters Splash's category
 * names into HTML rows shown by MyAdapter, and picking a row or the main button opens MapsActivity
 * once GPS is on and fine location is granted.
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
import android.location.LocationListener;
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleMessage;
import com.zenlebex.karpaye.Example.Report.ExampleReport;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class MainActivityUser extends AppCompatActivity {
    Typeface font1;
    TextView textView2;
    TextView textViewChange;
    CardView cardSearch;
    /**
     * Shared by showGPSDisabledAlertToUser and its button handlers. Each call builds a new dialog
     * and overwrites this reference, so the handlers always act on the latest one.
     */
    Dialog diShowGpsSwtting = null;
    private DrawerLayout drawerLayout;
    private View drawerView;
    ImageView imageViewMenu;
    /**
     * Counts back presses for the double-press exit in onBackPressed. A Handler resets it to 0 two
     * seconds after the first press.
     */
    int intExit = 0;
    LocationListener locationListener;
    /**
     * Request code sent with every fine-location request made here and matched in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSION_REQ_CODE = 34;
    private MyAdapter mAdapter;
    private StaggeredGridLayoutManager mGridLayoutManager;
    /**
     * Last fix written by MyLOcation. The fields are static so other screens can read them, and
     * they stay 0.0 until the first location update arrives.
     */
    public static double lat = 0.0;
    public static double lng = 0.0;
    /**
     * Read from the "type" preference. The value "1" or "2" hides the drawer and menu icon and
     * makes back finish the screen at once.
     */
    String strType = "";
    TextView buttonSpecial;
    EditText editText;
    Dialog di_logout = null;
    /**
     * Session token from preferences, sent as the Bearer header. Its characters 2 through 33 also
     * serve as the AES and HMAC key in sendData and decrypt_data.
     */
    String strToken = "";
    /**
     * Filled as a side effect by decrypt_data with the parts of the last parsed envelope.
     */
    String iv = "";
    String mac = "";
    String value = "";
    /**
     * Search rows as HTML strings, replaced on each filter pass. MyAdapter.onBindViewHolder reads
     * this field directly rather than its own copy.
     */
    ArrayList<String> arrayListFill = new ArrayList<>();
    boolean f_tuch = false;
    TextView textViewMessage;
    RecyclerView recyclerView;
    SharedPreferences sp;
    TextView textViewExit;
    TextView textViewSuport;
    TextView textViewAbout;
    TextView textViewLaw;
    Dialog diMessagePopUp = null;
    /**
     * Value of the one_signal preference, which sendData encrypts and sends to the profile
     * endpoint.
     */
    String strOneSignale = "";
    CardView card;
    /**
     * Result of the latest encryption in sendData. GET_UpdateProfile builds its request URL from
     * this field.
     */
    String Encrypt = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_user);
         startService(new Intent(this,MyService.class));
        installing();
        menuList();
        OnClick();
        start();
        mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts over the empty list. The text watcher later replaces both the list
        // and the adapter.
        mAdapter = new MyAdapter(getApplicationContext(), arrayListFill);
        recyclerView.setAdapter(mAdapter);
        View activityRootView = findViewById(R.id.rll);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view's height minus this layout's height grows when the window
                        // content shrinks, as it does when the soft keyboard opens. The branch
                        // below only logs.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // Example: on a screen with density 2.0, 200 dp is 400 px, so only a
                        // difference above 400 px passes.
                        if (heightDiff > dpToPx(MainActivityUser.this, 200))
                        { // if more than 200 dp, it's probably a keyboard...
                            Log.wtf("2323","2323");
                        }
                    }
                });
        sendData();
    }
    /**
     * Registered only for user types other than "1" and "2". Every drawer state case returns
     * without doing anything.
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
                case DrawerLayout.STATE_IDLE: {

                    return;
                }

                case DrawerLayout.STATE_SETTLING: {
                    return;
                }

                case DrawerLayout.STATE_DRAGGING: {
                    return;
                }
            }
        }
    };
    /**
     * Multiplies dp by the screen density through applyDimension. For example, 200 dp at density
     * 3.0 gives 600.0 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }
    /**
     * Only logs the data URI of the launching intent. When the intent carries no URI, the log
     * reads "null--".
     */
    void start(){
        Uri data = getIntent().getData();
        Log.wtf("eeeee",data+"--");
    }
    /**
     * Sets fonts and fixed texts and reads the session values. It hides the search list and card
     * until asked for, chooses the drawer mode by user type, and starts location updates when
     * either location permission is held.
     */
    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");

        TextView textView = (TextView) findViewById(R.id.textView75);
        textView.setTypeface(font1);

        TextView textView1 = (TextView) findViewById(R.id.textView74);
        textView1.setTypeface(font1);

        textView2 = (TextView) findViewById(R.id.textView73);
        textView2.setTypeface(font1);

        TextView textView3 = (TextView) findViewById(R.id.textView76);
        textView3.setTypeface(font1);

        TextView textView4 = (TextView) findViewById(R.id.textView63);
        textView4.setTypeface(font1);

        String text3 = "<b><font color=#000000> کارپایه </font><font color=#848484 >  کسی هست که وقتش را برای خدمت به شما قرار میدهد و پس از توافق خدمات خاصی را به شما ارائه میدهد برای مثال یک کارپایه میتواند برای شما خرید منزل انجام دهد و یا حیوان خانگی شما را به گردش ببردو ... </font>";
        textView3.setText(Html.fromHtml(text3));
        // All session values live in the "token" preferences file. A missing key reads as an empty
        // string, which matches neither "1" nor "2" for the type.
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");
        strType = sp.getString("type", "");

        strOneSignale = sp.getString("one_signal", "");

        buttonSpecial = (TextView) findViewById(R.id.button16);
        buttonSpecial.setTypeface(font1);

        editText = (EditText) findViewById(R.id.textView730);
        editText.setTypeface(font1);

        // Attached here so every edit of the search box runs the Latin-letter filter and the
        // category search in watch.
        editText.addTextChangedListener(watch);

        recyclerView = (RecyclerView) findViewById(R.id.rcycle);
        // Hidden at start. Clicks on card or textView2 reveal these views, and back hides them
        // again.
        recyclerView.setVisibility(View.GONE);
        cardSearch = (CardView) findViewById(R.id.cardView3);
        cardSearch.setVisibility(View.GONE);

        String text = "<b><font color=#FFFFFF> یک </font><font color=#022F58 > کارپایه </font><font color=#FFFFFF> میخواهم </font></b>";
        buttonSpecial.setText(Html.fromHtml(text));

        String text1 = "<font color=#000000> استفاده از کارپایه به هر نحوی به معنای پذیرش </font> <font color=#1ab9fa><u> قوانین کارپایه </u></font><font color=#000000> میباشد </font>";
        textView4.setText(Html.fromHtml(text1));

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivityUser.this, ShowWebView.class);
                intent.putExtra("url", Splash.urlPay + "rule");
                startActivity(intent);
            }
        });

        card = (CardView) findViewById(R.id.cardView2);

        imageViewMenu = (ImageView) findViewById(R.id.imageView0);

        drawerView = findViewById(R.id.drawer);

        // Types "1" and "2" get no drawer: the drawer and menu icon are hidden and the li layout
        // is removed. drawerLayout is never assigned in this branch, so it stays null.
        if (strType.equals("1") || strType.equals("2")) {
            drawerView.setVisibility(View.INVISIBLE);
            imageViewMenu.setVisibility(View.INVISIBLE);
            LinearLayout li=(LinearLayout)findViewById(R.id.li);
            li.setVisibility(View.GONE);
        } else {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            drawerLayout.setDrawerListener(myDrawerListener);
            // Returning true consumes touches that land on the drawer panel itself, so they don't
            // pass through to the content behind it.
            drawerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        LocationManager locationManager;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Created before the permission check so onDestroy always has a listener to pass to
        // removeUpdates, even when none was registered.
        locationListener = new MyLOcation();
        // Either location permission is enough to register. A minimum time of 0 ms and a minimum
        // distance of 0 m ask for every fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS needs the fine permission; with only the coarse one the network provider serves.
            locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
        }

    }

    /**
     * Relies on the views found in installing and menuList. Run before them, the first listener
     * set on a field such as textViewChange would throw a NullPointerException.
     */
    void OnClick() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar6);
        // The navigation click is consumed with no action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        textViewChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this screen after starting CheckNumStep2, so back does not return here.
                startActivity(new Intent(MainActivityUser.this, CheckNumStep2.class));
                finish();
            }
        });
        buttonSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map opens only while the GPS provider is on. When it is off, the settings
                // dialog is shown instead.
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Runtime permission checks apply from API 23. For example, SDK_INT 22
                    // (LOLLIPOP_MR1) is not greater, so it goes straight to the map, since the
                    // permission was granted at install.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                        if (ContextCompat.checkSelfPermission(MainActivityUser.this, Manifest.permission
                                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(MainActivityUser.this, new String[]{Manifest.permission
                                    .ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);

                        } else {
                            // An empty name, empty category lists and karpaye "1" open the map
                            // with no category chosen. A search row instead sends its name,
                            // Splash's lists and "0".
                            Intent intent = new Intent(MainActivityUser.this, MapsActivity.class);
                            intent.putExtra("name", "");
                            intent.putExtra("catIds", new ArrayList<String>());
                            intent.putExtra("catNames", new ArrayList<String>());
                            intent.putExtra("karpaye", "1");

                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivityUser.this, MapsActivity.class);
                        intent.putExtra("name", "");
                        intent.putExtra("catIds", new ArrayList<String>());
                        intent.putExtra("catNames", new ArrayList<String>());
                        intent.putExtra("karpaye", "1");

                        startActivity(intent);

                    }
                } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals the search list and card, focuses the box and asks for the soft
                // keyboard. SHOW_IMPLICIT lets the system decline the request; textView2 below
                // does the same.
                recyclerView.setVisibility(View.VISIBLE);
                cardSearch.setVisibility(View.VISIBLE);

                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
                cardSearch.setVisibility(View.VISIBLE);

                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drawerLayout is set only for types other than "1" and "2". For those two types
                // this icon is invisible.
                drawerLayout.openDrawer(drawerView);
            }
        });


        textViewSuport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityUser.this, ReportProblem.class));
                // The drawer is closed right after ReportProblem starts, so it is shut when the
                // user comes back.
                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ExitUser only shows the confirmation dialog. The drawer closes at once, before
                // the user answers.
                ExitUser();
                drawerLayout.closeDrawer(drawerView);
            }
        });

        textViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityUser.this, Message.class));
            }
        });
        textViewLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityUser.this, ShowWebView.class);
                intent.putExtra("url", Splash.urlPay + "rule");
                startActivity(intent);
                drawerLayout.closeDrawer(drawerView);
            }
        });
        textViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityUser.this, ShowWebView.class);
                intent.putExtra("url", Splash.urlPay + "about");
                startActivity(intent);
                drawerLayout.closeDrawer(drawerView);
            }
        });
    }

    /**
     * Looks up the drawer items and sets their font, and must run before OnClick, which attaches
     * their listeners. The two credit texts each open the same web address through ACTION_VIEW.
     */
    void menuList() {
        textViewChange = (TextView) findViewById(R.id.textView9);
        textViewChange.setTypeface(font1);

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

        final TextView txt = (TextView) findViewById(R.id.textView16);
        txt.setTypeface(font1);

        final TextView txt1 = (TextView) findViewById(R.id.textView17);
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
     * Builds the logout confirmation on the shared show_online layout. Back and outside touches
     * cannot dismiss it, so the user must pick one of its two buttons.
     */
    void ExitUser() {
        di_logout = new Dialog(this);
        di_logout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di_logout.setContentView(R.layout.show_online);
        Objects.requireNonNull(di_logout.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = di_logout.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;


        TextView txt_title = (TextView) di_logout.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);
        txt_title.setText("خروج از پروفایل");

        TextView txt = (TextView) di_logout.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        txt.setText("آیا تمایل دارید از پروفایل(حساب کاربری) خود خارج شوید؟");
        Button btn_cancel = (Button) di_logout.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        btn_cancel.setText("خیر");
        Button btn_try = (Button) di_logout.findViewById(R.id.button12);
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

                // Blanks only the active, token, phone and price keys, so type, one_signal and the
                // stored message ids remain. commit writes synchronously, finishing before Splash
                // is started.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("active", "");
                edit.putString("token", "");
                edit.putString("phone", "");
                edit.putString("price", "");
                edit.commit();
                startActivity(new Intent(MainActivityUser.this, Splash.class));
                // Finishing keeps back from returning to this signed-in screen.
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
     * Fetches the message list with the Bearer token. OkHttp runs the callback on a worker thread,
     * so parsing and view updates are posted to the UI thread. A failed request is cancelled and
     * the label keeps its current text.
     */
    void GET_MessageInbox() throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8")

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
                // string() reads the whole body once. The one-element array lets the Runnable
                // replace the value with its decrypted form.
                final String[] myResponse = {response.body().string()};
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_MessageInbox", myResponse[0]);
                            // decrypt_data yields an empty string on failure and "MAC mismatch" on
                            // a bad MAC. Any result that does not parse into a message array ends
                            // in the catch below, which shows the plain label.
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_MessageInbox", myResponse[0].length() + "");
                            try {

                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                new ArrayList<>();
                                List<ExampleMessage> posts = Arrays.asList(mGson.fromJson(myResponse[0], ExampleMessage[].class));

                                sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                // Id of the newest message already announced, or 0 when none has
                                // been stored.
                                int intMessageIdSave = sp.getInt("idMessage", 0);
                                Log.wtf("idMessage", intMessageIdSave + "");
                                Log.wtf("posts.get(0).getId()", posts.get(0).getId() + "");
                                if (posts.size() > 0) {
                                    // Only element 0 is compared, so the check relies on the first
                                    // entry carrying the highest id. A non-numeric id makes
                                    // parseInt throw, which lands in the catch.
                                    int intMessageId = Integer.parseInt(posts.get(0).getId());
                                    // Example: a stored 12 and a first id of 15 raise the popup
                                    // and store 15. The next poll that again sees 15 shows the
                                    // plain label.
                                    if (intMessageId > intMessageIdSave) {
                                        showMessageInbox();

                                        SharedPreferences.Editor edit = sp.edit();
                                        // Storing the id together with the "new" flag means the
                                        // same message raises the popup only once.
                                        edit.putInt("idMessage", intMessageId);
                                        edit.putString("new", "1");

                                        edit.commit();

                                        // HTML label with the title and a highlighted new-message
                                        // tag, rendered through Html.fromHtml.
                                        String text = "<font color=#022F58 size=20px>" + "صندوق پیام کارپایه " + "</font> <font color=#ff1d61 size=14px> (پیام جدید) </font>";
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

                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Same flow as GET_MessageInbox, applied to support reports. It compares the first report id
     * with "idSuport", and when that id is newer it raises showMessageSuport and sets "newSuport"
     * to "1".
     */
    void GET_Report() throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8")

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
                // Read before posting to the UI thread, because the body can be consumed only once
                // and this callback runs on a worker thread.
                final String[] myResponse = {response.body().string()};
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_profile", myResponse[0] + "*");
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile", myResponse[0] + "-*");
                            try {

                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                // The reply is a single object whose getReports list is compared
                                // below, rather than a bare array.
                                ExampleReport posts = mGson.fromJson(myResponse[0], ExampleReport.class);

                                sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                int intMessageIdSave = sp.getInt("idSuport", 0);
                                // An empty report list leaves the support label as it was.
                                if (posts.getReports().size() > 0) {
                                    // Example: with "idSuport" stored as 7 and a first report id
                                    // of 9, the popup appears and 9 is stored.
                                    int intMessageId = Integer.parseInt(posts.getReports().get(0).getId());
                                    if (intMessageId > intMessageIdSave) {
                                        showMessageSuport();

                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putInt("idSuport", intMessageId);
                                        edit.putString("newSuport", "1");
                                        edit.commit();

                                        String text = "<font color=#022F58 size=20px>" + "پشتیبانی کارپایه " + "</font> <font color=#ff1d61 size=14px> (پیام جدید) </font>";
                                        textViewSuport.setText(Html.fromHtml(text));

                                    } else {
                                        textViewSuport.setText("پشتیبانی کارپایه");
                                    }
                                }


                            } catch (Exception e) {
                                textViewSuport.setText("پشتیبانی کارپایه");
                            }
                        }
                    });

                } catch (Exception ignored) {
                    textViewSuport.setText("پشتیبانی کارپایه");

                }
            }
        });
    }

    /**
     * Shows the new-message popup with the layout's own text. showMessageSuport differs only in
     * setting a support text. Both assign diMessagePopUp, so a second popup replaces the reference
     * to the first.
     */
    void showMessageInbox() {
        diMessagePopUp = new Dialog(this);
        diMessagePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diMessagePopUp.setContentView(R.layout.show_new_message);
        // The transparent window background lets the card's own shape show.
        Objects.requireNonNull(diMessagePopUp.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = diMessagePopUp.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        CardView rl = (CardView) diMessagePopUp.findViewById(R.id.card);

        // The card is as wide as the screen minus 100 px. For example, a 1080 px wide screen gives
        // 980 px.
        rl.getLayoutParams().width = width - 100;

        TextView textView = (TextView) diMessagePopUp.findViewById(R.id.textView231);
        textView.setTypeface(font1);

        diMessagePopUp.getWindow().setAttributes(lp);

        // Tapping outside or pressing back dismisses it.
        diMessagePopUp.setCanceledOnTouchOutside(true);
        diMessagePopUp.setCancelable(true);
        diMessagePopUp.show();
    }

    /**
     * Same popup as showMessageInbox, with the text set to the support notice.
     */
    void showMessageSuport() {
        diMessagePopUp = new Dialog(this);
        diMessagePopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diMessagePopUp.setContentView(R.layout.show_new_message);
        Objects.requireNonNull(diMessagePopUp.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = diMessagePopUp.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        CardView rl = (CardView) diMessagePopUp.findViewById(R.id.card);

        // Same sizing as the inbox popup: screen width minus 100 px.
        rl.getLayoutParams().width = width - 100;

        TextView textView = (TextView) diMessagePopUp.findViewById(R.id.textView231);
        textView.setTypeface(font1);
        textView.setText("پیام جدید از پشتیبانی کارپایه دریافت کرده اید، برای نمایش پیام به قسمت پشتیبانی مراجعه نمایید.");

        diMessagePopUp.getWindow().setAttributes(lp);

        diMessagePopUp.setCanceledOnTouchOutside(true);
        diMessagePopUp.setCancelable(true);
        diMessagePopUp.show();
    }

    /**
     * Encrypt-then-MAC with one key. AES-CBC protects the data, and HMAC-SHA256 runs over the
     * Base64 IV text followed by the Base64 ciphertext. Both use the same key bytes.
     */
    public static class AesEncryptDecrypt {
        /**
         * The key length sets the AES variant: 16, 24 or 32 bytes, so the 32 bytes cut from the
         * token give AES-256. The output is Base64 of the Gson JSON of an AesEncryptionData built
         * from the Base64 IV, the Base64 ciphertext and the hex MAC.
         */
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            String serializedPlaintext = plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Initialising without an IV makes the provider pick a random one, which getIV reads
            // back.
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            String encryptedData = Base64.encodeToString(c.doFinal(plaintextBytes), Base64.NO_WRAP);


            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the IV as Base64 text, not as raw bytes. This matches decrypt, which
            // hashes the ivValue string it receives.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // Hex encoding turns the 32-byte HMAC-SHA256 result into 64 lowercase hex characters.
            String mac = new String(Hex.encodeHex(calcMac));

            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, mac);
            String aesDataJson = new Gson().toJson(aesData);
            String ss[] = {Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT), macKey + "", iv + ""};
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. sendData
            // strips these before using the result.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        /**
         * Checks the MAC before decrypting. On a mismatch it returns the literal text "MAC
         * mismatch" instead of throwing.
         */
        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // Hashes the IV string exactly as received, so it must be the same Base64 text that
            // was hashed when encrypting.
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // decodeHex throws on odd-length or non-hex input, and that exception goes to the
            // caller.
            byte[] mac = Hex.decodeHex(macValue.toCharArray());
            if (!Arrays.equals(calcMac, mac))
                return "MAC mismatch";

            // On Android, the PKCS7 and PKCS5 padding names behave the same for AES, so data
            // padded by encrypt unpads here.
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // A wrong key or damaged padding makes doFinal throw to the caller.
            byte[] decValue = c.doFinal(decodedValue);
            int firstQuoteIndex;
            for (firstQuoteIndex = 0; firstQuoteIndex < decValue.length - 4; firstQuoteIndex++)
                if (decValue[firstQuoteIndex] == '"')
                    break;
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
            return new String(decValue);
        }
    }

    /**
     * Opens a server envelope in two steps. Base64 text becomes JSON carrying iv, mac and value,
     * which are then passed to CheckNum's AesEncryptDecrypt.decrypt with the token-derived key.
     * Any failure, including a token shorter than 34 characters, is logged and yields an empty
     * string.
     */
    String decrypt_data(String data) {
        String s = "";
        try {
            String input_data = new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            // Kept in fields as well, so the parts of the last envelope stay readable after the
            // call.
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();
            // Characters 2 through 33 make 32 characters, which give 32 key bytes when they are
            // ASCII.
            String key = strToken.substring(2, 34);

            s = CheckNum.AesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);

        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", e + "");
        }
        return s;
    }

    /**
     * Types "1" and "2" finish at once. Otherwise an open search list is closed first, and only
     * then does the double-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (strType.equals("1") || strType.equals("2")) {
            finish();
        } else if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
            // INVISIBLE keeps the card's layout space, whereas installing hid it with GONE.
            cardSearch.setVisibility(View.INVISIBLE);
        } else {
            // The first press shows a toast and schedules a reset after 2000 ms. A second press
            // before the reset makes the count 2 and finishes the screen.
            intExit++;
            if (intExit < 2) {
                Toast.makeText(MainActivityUser.this, "برای خروج دوباره دکمه بازگشت را انتخاب نمایید", Toast.LENGTH_SHORT).show();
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

    }

    /**
     * Stops the updates registered in installing, so the listener no longer writes lat and lng
     * after this screen ends.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Polls both endpoints on every resume, then re-checks the permission and the GPS provider.
     * The GPS dialog can therefore reappear each time the screen comes back while location is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            GET_MessageInbox();
            GET_Report();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (ContextCompat.checkSelfPermission(MainActivityUser.this, Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(MainActivityUser.this, new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);

            } else {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
            }
        } else {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
            }
        }


    }

    /**
     * Only reports the outcome in a toast. After a grant the user must tap again to reach the map.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Check which request we're responding to
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivityUser.this, "مجوز داده شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivityUser.this, "مجوز داده نشد", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reuses the show_online layout with location texts. The settings button sends the user to the
     * system location screen, and closing may first ask for the permission.
     */
    void showGPSDisabledAlertToUser() {
        diShowGpsSwtting = new Dialog(this);
        diShowGpsSwtting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diShowGpsSwtting.setContentView(R.layout.show_online);
        Objects.requireNonNull(diShowGpsSwtting.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = diShowGpsSwtting.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;


        TextView txt_title = (TextView) diShowGpsSwtting.findViewById(R.id.textView_titr);
        txt_title.setTypeface(font1);

        TextView txt = (TextView) diShowGpsSwtting.findViewById(R.id.textView84);
        txt.setTypeface(font1);
        Button btn_cancel = (Button) diShowGpsSwtting.findViewById(R.id.button13);
        btn_cancel.setTypeface(font1);
        Button btn_try = (Button) diShowGpsSwtting.findViewById(R.id.button12);
        btn_try.setTypeface(font1);

        txt_title.setText("موقعیت یاب دستگاه");
        txt.setText("موقعیت یاب دستگاه شما خاموش است، برای استفاده از این برنامه باید آن را روشن کنید.");
        btn_try.setText("رفتن به تنظیمات ");
        btn_cancel.setText("بستن صفحه");


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above without fine location, the close button asks for the
                // permission and leaves the dialog open. Otherwise it just dismisses the dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                    if (ContextCompat.checkSelfPermission(MainActivityUser.this, Manifest.permission
                            .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(MainActivityUser.this, new String[]{Manifest.permission
                                .ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);

                    } else {
                        diShowGpsSwtting.dismiss();
                    }
                } else {
                    diShowGpsSwtting.dismiss();
                }
            }
        });
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings. On return, onResume checks the GPS provider
                // again.
                Intent callGPSSettingIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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
     * Runs on every edit of the search box. It rejects a typed Latin letter, and for two or more
     * remaining characters it rebuilds the list of matching category rows.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // Set when the last typed character is not a Latin letter. Digits, spaces and
                // symbols also set it.
                boolean typedPersian = false;
                String str = editText.getText().toString();

                String str_s = editText.getText().toString();

                // A single character is checked whole. Longer text has only its last character
                // checked.
                if (str_s.length() == 1) {
                    if (str_s.matches(addressPattern)) {

                        editText.setText("");
                        Toast.makeText(MainActivityUser.this, "لطفا فارسی تایپ نمایید ", Toast.LENGTH_SHORT).show();
                    } else {
                        typedPersian = true;

                    }
                } else if (str_s.length() > 1) {
                    str_s = str_s.substring(str_s.length() - 1, str_s.length());
                    if (str_s.matches(addressPattern)) {
                        // Dropping the last character calls setText, which runs this watcher again
                        // on the shortened text before this call continues. The cursor is then put
                        // back at the end. Example: three Persian letters followed by 'a' become
                        // the three letters again.
                        editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                        editText.setSelection(editText.getText().toString().length());
                        Toast.makeText(MainActivityUser.this, "لطفا فارسی تایپ نمایید ", Toast.LENGTH_SHORT).show();
                    } else {
                        typedPersian = true;

                    }
                }

                if (typedPersian) {
                    arrayListFill = new ArrayList<>();
                    // Searches only from two characters on. A single character leaves the list
                    // empty.
                    if (editText.getText().toString().length() > 1) {
                        for (int j = 0; j < Splash.arrCategoryName.size(); j++) {
                            String name = Splash.arrCategoryName.get(j);

                            // After the quoted query, any run of code points from U+0627 through
                            // U+06CC extends the match over the rest of that word.
                            String regex = "[\u0627-\u06cc]*";
                            // Pattern.quote makes the typed text literal, so regex symbols in it
                            // match as themselves.
                            Pattern pattern = Pattern.compile(Pattern.quote(str) + regex, Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(name);

                            // Each occurrence in a name adds its own row, so a name containing the
                            // query twice appears twice.
                            while (matcher.find()) {

                                // Each row is HTML: the text before the match in black, the match
                                // in blue and the rest in black.
                                String strResult = "<font color=#000000>" + name.substring(0, matcher.start()) + "</font><font color=#1ab9fa>" + matcher.group() + "</font><font color=#000000>" + name.substring(matcher.end(), name.length()) + "</font>";
                                arrayListFill.add(strResult);

                            }
                        }
                    } else {
                        arrayListFill = new ArrayList<>();
                    }
                    // A new adapter over the new list is needed. onBindViewHolder reads the
                    // arrayListFill field, while getItemCount counts the list the adapter was
                    // built with, and the two must stay the same list.
                    mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mGridLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    mAdapter = new MyAdapter(getApplicationContext(), arrayListFill);
                    recyclerView.setAdapter(mAdapter);
                }

            } catch (Exception ignored) {

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Read only when watch fires, which is after instance initialisation, so declaring it below
     * watch still works.
     */
    String addressPattern = "[a-zA-Z]";

    /**
     * Location listener registered in installing. Only position changes are handled; the provider
     * and status callbacks do nothing.
     */
    private class MyLOcation implements LocationListener {
        MyLOcation() {
        }

        public void onLocationChanged(Location location) {
            // Writes the shared static fields on every fix, with no filtering by accuracy or
            // provider.
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        public void onProviderEnabled(String s) {
        }

        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Shows the search rows as clickable HTML text. A tap runs the same GPS and permission checks
     * as the main button before opening MapsActivity for that category.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private Random mRandom;
        private ArrayList<String> mDataSet;
        private Context mContext;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle;
            /**
             * Each holder loads IRANSans.ttf, a different face from the outer font1, and does so
             * once per created holder.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");


            public ViewHolder(View v) {
                super(v);
                textViewTitle = (TextView) v.findViewById(R.id.textView93);
                textViewTitle.setTypeface(font1);


                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(Context context, ArrayList<String> dataset) {
            mRandom = new Random();
            // Keeps the list given here for getItemCount. Binding reads the outer arrayListFill
            // instead.
            mDataSet = dataset;
            mContext = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_test, parent, false);
            return new MyAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Html.fromHtml turns the row's font tags into colored spans.
            holder.textViewTitle.setText(Html.fromHtml(arrayListFill.get(position)));
            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Same gate as the main button: GPS must be on, and on API 23 and above fine
                    // location must already be granted.
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                            if (ContextCompat.checkSelfPermission(MainActivityUser.this, Manifest.permission
                                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(MainActivityUser.this, new String[]{Manifest.permission
                                        .ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                                // Shown right after the request, while the system permission
                                // dialog opens. The row must be tapped again once the permission
                                // is granted.
                                Toast.makeText(mContext, "مجوز دسترسی برنامه به موقعیت را صادر کنید", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(MainActivityUser.this, MapsActivity.class);
                                // getText gives the displayed plain text, which is the whole
                                // category name without tags. MapsActivity receives it as name
                                // along with Splash's id and name lists.
                                intent.putExtra("name", holder.textViewTitle.getText().toString());
                                intent.putExtra("catIds", Splash.arrCategoryId);
                                intent.putExtra("catNames", Splash.arrCategoryName);
                                intent.putExtra("karpaye", "0");

                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(MainActivityUser.this, MapsActivity.class);
                            intent.putExtra("name", holder.textViewTitle.getText().toString());
                            intent.putExtra("catIds", Splash.arrCategoryId);
                            intent.putExtra("catNames", Splash.arrCategoryName);
                            intent.putExtra("karpaye", "0");

                            startActivity(intent);

                        }
                    } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                }
            });


        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the list passed to the constructor.
            return mDataSet.size();
        }

    } // end class MyAdapter

    /**
     * Encrypts a JSON object holding the one_signal value with the token key and sends it to the
     * profile endpoint. The key substring runs outside any try, so a token shorter than 34
     * characters throws out of onCreate.
     */
    void sendData() {


        JSONObject obj = new JSONObject();
        try {
            obj.put("one_signal", strOneSignale);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.wtf("jsonCreate", obj + "");
        String key = strToken.substring(2, 34);

        try {
            // If encrypt throws, Encrypt keeps its earlier value, which is empty on a fresh
            // activity.
            Encrypt = AesEncryptDecrypt.encrypt(key.getBytes(), obj + "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error", e + "");
        }
        // Removes the spaces and line breaks that Base64.DEFAULT adds, leaving one unbroken string
        // for the URL.
        Encrypt = Encrypt.replace(" ", "");
        Encrypt = Encrypt.replace("\n", "");

        Log.wtf("result_Encrypt", Encrypt);
        // Round-trips the result through decrypt_data for the log. As a side effect this sets the
        // iv, mac and value fields.
        Log.wtf("decrypt_data", decrypt_data(Encrypt));


        try {
            GET_UpdateProfile(Encrypt);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted data as the data query parameter of a GET with the Bearer token. The
     * reply is only logged on the UI thread, and a failed call is cancelled without any message.
     */
    void GET_UpdateProfile(String str_encript) throws IOException {

        OkHttpClient client = new OkHttpClient();

        // The URL uses the Encrypt field. sendData sets it just before the call, so it holds the
        // same text as str_encript.
        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken).url(Splash.url + "person/updateProfile?data=" + Encrypt)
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

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_UpdateProfile", myResponse[0]);


                        }
                    });

                } catch (Exception ignored) {

                }
            }
        });
    }
}
