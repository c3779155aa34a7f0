/*
 * Shows a search screen that filters category names from the server as the user types, and opens a
 * map screen for the chosen result. onCreate starts location updates and, only when a location
 * permission is held, sets up the search box and list and starts GET_Category. That request's
 * asynchronous response is decrypted and parsed on the UI thread into three index-aligned lists of
 * id, parent id and name. Each text change rebuilds arrayListFill from arrCategoryName as HTML
 * strings with the match coloured, and MyAdapter renders that list. AesEncryptDecrypt pairs
 * AES-CBC with an HMAC-SHA256 taken over the Base64 strings of the IV and ciphertext.
 */
package com.zenlebex.karpaye;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleCategory;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

public class Search extends AppCompatActivity {
    private MyAdapter mAdapter;
    private StaggeredGridLayoutManager mGridLayoutManager;
    RecyclerView recyclerView;
    Typeface font1;
    EditText editText;
    ArrayList<String> arrayListFill = new ArrayList<>();
    SharedPreferences sp;
    /**
     * Parts of the last envelope decoded by decrypt_data, overwritten on each call; strToken is
     * the bearer token read from the token preferences and also supplies the decryption key.
     */
    String iv = "", mac = "", value = "", strToken = "";
    /**
     * Latest fix from MyLOcation, shared statically; both stay 0.0 until the first update arrives.
     */
    public static double lat, lng;
    /**
     * Filled together by GET_Category, so index i in each of the three lists refers to the same
     * category; each response replaces them with new lists rather than clearing them.
     */
    ArrayList<String> arrCategoryId = new ArrayList<>();
    ArrayList<String> arrCategoryParent = new ArrayList<>();
    ArrayList<String> arrCategoryName = new ArrayList<>();
    String strKarpaye = "";
    LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener is created before the permission check, so onDestroy always passes a
        // non-null listener to removeUpdates.
        locationListener = new MyLOcation();
        // When neither location permission is held, none of the views, the token or the category
        // request are set up, so the screen does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // GPS needs the fine permission; with only the coarse one the network provider serves.
            locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
            editText = (EditText) findViewById(R.id.editText8);
            editText.setTypeface(font1);
            editText.addTextChangedListener(watch);
            recyclerView = (RecyclerView) findViewById(R.id.rcycle);
            // The token must be read before GET_Category, which puts it in the Authorization
            // header and later slices it for the key.
            sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
            strToken = sp.getString("token", "");
            try {
                GET_Category();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // One span, with vertical orientation, so results show as a single vertical
            // column.
            mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter starts with the empty arrayListFill; the watcher replaces both the list
            // and the adapter on every edit.
            mAdapter = new Search.MyAdapter(getApplicationContext(), arrayListFill);
            recyclerView.setAdapter(mAdapter);

            Toolbar toolbar11 = (Toolbar) findViewById(R.id.toolbar11);
            toolbar11.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Search.this.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any exception during matching or the adapter swap is swallowed, leaving the previous
            // results on screen.
            try {
                String find = editText.getText().toString();
                arrayListFill = new ArrayList<>();
                // A query of zero or one character matches nothing, so the list is shown empty.
                if (find.length() > 1) {
                    for (int i = 0; i < arrCategoryName.size(); i++) {
                        String name = arrCategoryName.get(i);
                        String pattern = "[ا-ی]*";
                        // The query is quoted so regex symbols in it match literally, then
                        // extended by any run of characters from the class, so the highlight grows
                        // to the end of the word while it continues in that range.
                        Pattern p = Pattern.compile(Pattern.quote(find) + pattern, Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(name);
                        while (m.find()) {
                            // Example: query "ab" in name "xaby", where "y" is outside the class,
                            // gives start 1 and end 3, so the row is black "x", blue "ab", black
                            // "y". A name with several matches adds one row per match.
                            String strResult = "<font color=#000000>" + name.substring(0, m.start()) + "</font>" + "<font color=#1AB9FA>" + m.group() + "</font>" + "<font color=#000000>" + name.substring(m.end(), name.length()) + "</font>";
                            arrayListFill.add(strResult);
                        }
                    }
                }
                // A fresh layout manager and adapter are installed instead of notifying the old
                // adapter, so scroll position resets on each edit.
                mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mGridLayoutManager);
                mAdapter = new Search.MyAdapter(getApplicationContext(), arrayListFill);
                recyclerView.setAdapter(mAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    String decrypt_data(String strJson) {
        String strResult = "";
        try {
            // The response is Base64 of a JSON object holding iv, value and mac strings.
            String strJson_base64 = new String(Base64.decode(strJson.getBytes("UTF-8"), Base64.DEFAULT));
            GsonBuilder builder1 = new GsonBuilder();
            Gson mGson1 = builder1.create();
            JsonDecode jsonDecode = mGson1.fromJson(strJson_base64, JsonDecode.class);
            iv = jsonDecode.getIv();
            mac = jsonDecode.getMac();
            value = jsonDecode.getValue();
            // Characters 2 to 33 of the token form the key; 32 ASCII characters give 32 bytes, an
            // AES-256 key. A token shorter than 34 characters throws here, and the method returns
            // the empty string.
            String key = strToken.substring(2, 34);
            CheckNum.AesEncryptDecrypt aesEncryptDecrypt = new CheckNum.AesEncryptDecrypt();
            // Any failure is logged and yields "", which the category parser then fails on and
            // only logs.
            strResult = aesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", "" + e);
        }
        return strResult;
    }

    void GET_Category() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/categories")
                .build();
        // enqueue runs the call on OkHttp's worker thread and onCreate carries on without waiting,
        // so searches find nothing until the response lands.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request leaves the category lists empty.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread because string() does blocking I/O; the
                // one-element array lets the UI runnable replace it with the decrypted text.
                final String[] myResponse = {response.body().string()};
                try {
                    // Decrypting and swapping the lists on the UI thread keeps them from changing
                    // while the watcher, also on that thread, iterates them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_Category", myResponse[0]);
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_Category", myResponse[0]);
                            List<ExampleCategory> posts;
                            try {
                                GsonBuilder builder1 = new GsonBuilder();
                                Gson mGson1 = builder1.create();
                                posts = Arrays.asList(mGson1.fromJson(myResponse[0], ExampleCategory[].class));
                                arrCategoryId = new ArrayList<>();
                                arrCategoryParent = new ArrayList<>();
                                arrCategoryName = new ArrayList<>();
                                if (posts.size() > 0) {
                                    for (int i = 0; i < posts.size(); i++) {
                                        // Categories with parent id 0 are skipped, so only child
                                        // categories are searchable.
                                        if (posts.get(i).getParentId() != 0) {
                                            arrCategoryId.add(posts.get(i).getId() + "");
                                            arrCategoryParent.add(posts.get(i).getParentId() + "");
                                            arrCategoryName.add(posts.get(i).getName());
                                        }
                                    }
                                }
                                Log.wtf("arrCategoryName", "" + arrCategoryName);
                            } catch (Exception e) {
                                Log.wtf("error_GET_Category", "" + e);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataSet;
        private Context mContext;

        private Random mRandom = new Random();

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @Override
        public Search.MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_test, parent, false);

            return new Search.MyAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final Search.MyAdapter.ViewHolder holder, int position) {
            // Reads the outer arrayListFill rather than mDataSet; they hold the same list because
            // the watcher builds the adapter right after filling it.
            holder.textViewTitle.setText(Html.fromHtml(arrayListFill.get(position)));
            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Search.this, MapsActivity.class);
                    // getText returns the rendered text, so the colour tags are gone and the plain
                    // category name is passed on.
                    intent.putExtra("name", holder.textViewTitle.getText().toString());
                    intent.putExtra("catIds", arrCategoryId);
                    intent.putExtra("catNames", arrCategoryName);
                    intent.putExtra("karpaye", strKarpaye);
                    startActivity(intent);
                    recyclerView.setVisibility(View.GONE);
                    // Clearing the box fires the watcher, which installs an empty result list.
                    editText.setText("");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each holder loads its own Typeface from the assets when it is created.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
            TextView textViewTitle;

            public ViewHolder(View v) {
                super(v);
                textViewTitle = (TextView) v.findViewById(R.id.textView93);
                textViewTitle.setTypeface(font1);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
            }
        }
    }

    private class MyLOcation implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix is also copied into MainActivityUser's static coordinates, so both screens
            // see the latest position.
            lat = MainActivityUser.lat = loc.getLatitude();
            lng = MainActivityUser.lng = loc.getLongitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    public static class AesEncryptDecrypt {
        public static String encrypt(byte[] key, String input) throws Exception {
            Key aesKey = new SecretKeySpec(key, "AES");
            String serialized = input;
            byte[] cleartext = serialized.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Without an IV parameter the provider picks a random one; it is read back on the next
            // line so it can be sent along with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);//IV assign automatic
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(cleartext);
            String encryptedBase64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            SecretKeySpec hmacKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(hmacKey);
            // The MAC covers the Base64 text of the IV followed by the Base64 ciphertext, not the
            // raw bytes; decrypt recomputes it over the same input.
            mac.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] macBytes = mac.doFinal(encryptedBase64.getBytes("UTF-8"));
            String macAsHex = new String(Hex.encodeHex(macBytes));
            String json = new Gson().toJson(new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedBase64, macAsHex));
            String encrypt_data[] = {Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT), hmacKey + "", iv + ""};
            // Returns Base64 of the JSON, with line breaks from Base64.DEFAULT, in the same
            // envelope shape that decrypt_data unpacks.
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
        }

        public static String decrypt(byte[] key, String jsonIvValue, String jsonValueValue, String jsonMacValue) throws Exception {
            Key aesKey = new SecretKeySpec(key, "AES");
            String result = "";
            // Base64.DEFAULT also accepts input with line breaks.
            byte[] ivBytes = Base64.decode(jsonIvValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encryptedBytes = Base64.decode(jsonValueValue.getBytes("UTF-8"), Base64.DEFAULT);
            SecretKeySpec integritykey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(integritykey);
            // The MAC is checked before decrypting, over the IV and value strings exactly as
            // received, so any change to their encoding, even a line break, makes the check fail.
            mac.update(jsonIvValue.getBytes("UTF-8"));
            byte[] macBytes = mac.doFinal(jsonValueValue.getBytes("UTF-8"));
            byte[] jsonMac = Hex.decodeHex(jsonMacValue.toCharArray());
            if (!Arrays.equals(macBytes, jsonMac)) {
                // A mismatch returns this literal text instead of throwing, so callers receive it
                // as if it were plaintext.
                result = "MAC mismatch";
                return result;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(ivBytes));
            // doFinal throws on a wrong key or bad padding, and the exception propagates to the
            // caller.
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            // scans for the first quote; the position is not used
            for (int i = 0; i < decryptedBytes.length - 4; i++) {
                if (decryptedBytes[i] == '"') {
                    break;
                }
            }
            // The bytes become a string using the platform default charset.
            result = new String(decryptedBytes);
            return result;
        }
    }
}
