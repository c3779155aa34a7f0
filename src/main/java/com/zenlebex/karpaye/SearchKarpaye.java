/*
 * Lets the user search category names and open a chosen one on a map. On creation it reads a
 * stored token and starts an asynchronous categories request. The response is base64 JSON carrying
 * iv, value and mac; it is decrypted and fills three parallel lists of child categories. Each
 * keystroke rebuilds a list of HTML rows that highlight the match and shows them through
 * MyAdapter. Tapping a row sends the plain row text plus the id and name lists to MapsActivity.
 * Searches match nothing until the response has been handled on the UI thread.
 */
package com.zenlebex.karpaye;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class SearchKarpaye extends AppCompatActivity {
    /**
     * Font for the search box only; each list row loads its own font in ViewHolder.
     */
    Typeface font1;

    RecyclerView recyclerView;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private MyAdapter mAdapter;
    /**
     * HTML-marked result rows, replaced by a new list on every keystroke and handed to a new
     * adapter at the same time.
     */
    ArrayList<String> arrayListFill = new ArrayList<>();
    EditText editText;
    /**
     * arrCategoryId, arrCategoryParent and arrCategoryName are parallel, so index i in each
     * describes the same category. GET_Category is what fills them.
     */
    ArrayList<String> arrCategoryId = new ArrayList<>();
    ArrayList<String> arrCategoryParent = new ArrayList<>();
    ArrayList<String> arrCategoryName = new ArrayList<>();
    SharedPreferences sp;
    /**
     * iv, mac and value hold the fields of the last decoded envelope and are overwritten by each
     * decrypt_data call.
     */
    String iv = "";
    String mac = "";
    String value = "";
    /**
     * Read once in onCreate and used both for the bearer header and as the source of the
     * decryption key.
     */
    String strToken = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        editText = findViewById(R.id.editText8);
        editText.setTypeface(font1);
        editText.addTextChangedListener(watch);
        recyclerView = findViewById(R.id.rcycle);
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        // Must be read before GET_Category, which puts it in the Authorization header and later
        // derives the key from it.
        strToken = sp.getString("token", "");

        try {
            // Returns at once; the category lists fill later on the UI thread.
            GET_Category();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // One column with vertical orientation, giving a simple vertical list.
        mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts on the empty list; onTextChanged later swaps in both a new list and a
        // new adapter.
        mAdapter = new MyAdapter(getApplicationContext(), arrayListFill);
        recyclerView.setAdapter(mAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar11);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                // The text is read from editText rather than from s, and arrayListFill is reset
                // first so stale rows never survive a keystroke.
                String serach_item = editText.getText().toString();
                arrayListFill = new ArrayList<>();
                // Only two or more characters trigger a search. With shorter input the list stays
                // empty, which clears the results on screen.
                if (serach_item.length() > 1) {
                    for (int i = 0; i < arrCategoryName.size(); i++) {
                        String name = arrCategoryName.get(i);
                        // typed text followed by any run of Persian/Arabic letters
                        Pattern MY_PATTERN = Pattern.compile(Pattern.quote(serach_item) + ("[\u0627-\u06cc]*"), Pattern.CASE_INSENSITIVE);
                        Matcher m = MY_PATTERN.matcher(name);

                        // Each occurrence adds its own row, so a name that contains the typed text
                        // twice produces two rows, each highlighting a different occurrence.
                        while (m.find()) {
                            // The match covers the typed text plus the letters that follow it.
                            // That part is coloured blue, and the text before and after stays
                            // black.
                            String strResult = "<font color=#000000>" + name.substring(0, m.start())
                                    + "</font><font color=#1AB9FA>" + m.group() + "</font>" +
                                    "<font color=#000000>" + name.substring(m.end(), name.length()) + "</font>";
                            arrayListFill.add(strResult);
                        }
                    }
                }
                // A fresh layout manager and adapter are installed on every keystroke instead of
                // notifying the old adapter.
                mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mGridLayoutManager);
                mAdapter = new MyAdapter(getApplicationContext(), arrayListFill);
                recyclerView.setAdapter(mAdapter);
                // Made visible again because tapping a row hides the list.
                recyclerView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataSet;
        private Context mContext;
        private Random mRandom = new Random();

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.item_test, parent, false);
            final MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
            // Reads the activity's arrayListFill. It is always assigned together with this
            // adapter's mDataSet, so positions agree with getItemCount.
            holder.textViewTitle.setText(Html.fromHtml(arrayListFill.get(position)));
            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchKarpaye.this, MapsActivity.class);
                    // getText returns the rendered Spanned text, so the extra holds the plain name
                    // without the font tags.
                    intent.putExtra("name", "" + holder.textViewTitle.getText().toString());
                    intent.putExtra("catIds", arrCategoryId);
                    intent.putExtra("catNames", arrCategoryName);
                    intent.putExtra("karpaye", "1");
                    startActivity(intent);
                    recyclerView.setVisibility(View.GONE);
                    // Clearing the text fires watch again. With empty input the result list
                    // becomes empty and recyclerView is set visible once more.
                    editText.setText("");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewTitle;
            Typeface font1 = null;

            public ViewHolder(View v) {
                super(v);
                // Each holder loads the font from assets when it is created.
                font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
                textViewTitle = v.findViewById(R.id.textView93);
                textViewTitle.setTypeface(font1);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;

            }
        }
    }

    /**
     * Returns an empty string on any failure, because the exception is caught and re is left
     * unchanged. For example, a token shorter than 34 characters makes substring throw.
     */
    String decrypt_data(String result) {
        String re = "";
        try {
            String input_data = new String(Base64.decode(result.getBytes("UTF-8"), Base64.DEFAULT));
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // Characters 2 through 33 give a 32-character key.
            String key = strToken.substring(2, 34);
            CheckNum.AesEncryptDecrypt aesEncryptDecrypt = new CheckNum.AesEncryptDecrypt();
            re = aesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", "" + e);
        }
        return re;

    }

    /**
     * Envelope format: iv is the base64 IV, value is the base64 ciphertext, and mac is the hex
     * HMAC-SHA256 over the iv text followed by the value text. The HMAC uses the same key bytes as
     * AES.
     */
    public static class AesEncryptDecrypt {
        public static String encrypt(byte[] keyValue, String sSrc) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] plaintextbyteto = sSrc.getBytes("UTF-8");
            Cipher c = null;
            c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Initialising without an IV lets the cipher generate a random one, which getIV reads
            // back.
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            String v = Base64.encodeToString(c.doFinal(plaintextbyteto), Base64.NO_WRAP);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            String iv2 = Base64.encodeToString(iv, Base64.NO_WRAP);
            // The MAC input is the base64 IV text and then the base64 ciphertext, the same order
            // decrypt checks.
            hmacSha256.update(iv2.getBytes());
            byte[] calcMac = hmacSha256.doFinal(v.getBytes("UTF-8"));
            String mac = new String(Hex.encodeHex(calcMac));

            AesEncryptionData aesEncryptionData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), v, mac);
            Gson gson = new Gson();
            String json = gson.toJson(aesEncryptionData);
            String output_data = Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
            String[] as = {output_data, macKey + "", iv + ""};
            // The result is base64 of the JSON holding iv, value and mac.
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
        }

        public static String decrypt(byte[] keyValue, String iv, String value, String mac) throws Exception {
            String re = "";
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv1 = Base64.decode(iv.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] value1 = Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT);
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the iv and value strings exactly as received, so re-encoding either
            // base64 text changes the result.
            hmacSha256.update(iv.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(value.getBytes("UTF-8"));
            byte[] mac1 = Hex.decodeHex(mac.toCharArray());
            // On a mismatch the method returns this literal text instead of throwing, and
            // decryption is never attempted.
            if (!Arrays.equals(calcMac, mac1)) {
                return "MAC mismatch";
            } else {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The decoded IV must be 16 bytes or init throws.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv1));
                byte[] decValue = cipher.doFinal(value1);
                for (int i = 0; i < decValue.length - 4; i++) {
                    if (decValue[i] == 34) {
                        re = new String(decValue);
                        return re;
                    }
                }

                re = new String(decValue);
                return re;
            }
        }


    }

    /**
     * Sends an authenticated GET request. The body is read on OkHttp's thread, then decrypted,
     * parsed and stored on the UI thread.
     */
    void GET_Category() throws IOException {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()

                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/categories")
                .build();
        client.newCall(request).enqueue(new Callback() {
            String myResponse;

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure only cancels the call; the lists stay as they were and no error is
                // shown.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the network body, so it runs here off the main thread. The
                // Runnable reaches the result through the myResponse field.
                myResponse = response.body().string();

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_Category", "" + myResponse);
                            // Decryption runs on the UI thread.
                            myResponse = decrypt_data(myResponse);
                            Log.wtf("GET_Category", "" + myResponse);
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                // If the decrypted text is not a JSON array, this line throws and
                                // the catch logs it. The lists keep their earlier contents because
                                // they are reassigned only afterwards.
                                List<ExampleCategory> posts = Arrays.asList(mGson.fromJson(myResponse, ExampleCategory[].class));

                                arrCategoryId = new ArrayList<>();
                                arrCategoryParent = new ArrayList<>();
                                arrCategoryName = new ArrayList<>();
                                if (posts.size() > 0) {

                                    for (int i = 0; i < posts.size(); i++) {
                                        // Entries with parent id 0 are skipped, so top-level
                                        // categories never show in search results.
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
}
