/*
 * Shows a list of purchasable extra packages and opens a payment page for the one the user picks.
 * onCreate reads the saved token, shows a progress dialog and calls GET_Packege, which fetches the
 * list asynchronously with OkHttp. On the UI thread the reply is passed to decrypt_data, parsed
 * with Gson, filtered into four parallel lists and bound to MyAdapter. Tapping a row calls
 * setRecycle, which stores the index in intSelect and rebuilds the adapter; the submit button
 * reads intSelect to pick the id from arrPackegId. strToken serves both as the Bearer credential
 * and as the source of the decryption key.
 */
package com.zenlebex.karpaye;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.Packeges.ExamplePackeges;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;

public class ExtraPacket extends AppCompatActivity {

    Button buttonSubmit;
    Typeface font1;
    /**
     * Index of the selected row in the package lists; -1 means nothing is selected, which the
     * submit button checks before building the payment link.
     */
    int intSelect = -1;
    /**
     * iv, mac and value hold the fields of the last envelope read by decrypt_data; strToken is
     * filled in onCreate from the "token" preferences.
     */
    String iv = "", mac = "", value = "", strToken = "";
    /**
     * These four lists are parallel: GET_Packege appends to all of them together, so one index
     * from intSelect or an adapter position is valid in each.
     */
    ArrayList<Integer> arrPackegId = new ArrayList<>();
    ArrayList<String> arrPackegPrice = new ArrayList<>();
    ArrayList<String> arrPackegName = new ArrayList<>();
    ArrayList<String> arrPackegDesc = new ArrayList<>();
    ProgressDialog progressDialog = null;

    SharedPreferences sp;
    TextView textViewTitle, textViewExtend;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The token is read before GET_Packege because the request header and the later decryption
     * both use strToken. onFailure only cancels the call, so on a network error the dialog stays
     * until the user cancels it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_packet);
        installing();
        OnClick();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");
        progressDialog = ProgressDialog.show(this, "", "در حال دریافت اطلاعات...", true);
        progressDialog.setCancelable(true);

        try {
            GET_Packege();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and applies the Persian font; it runs before OnClick, which attaches a
     * listener to buttonSubmit.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");

        textViewTitle = findViewById(R.id.textView88);
        textViewTitle.setTypeface(font1);
        textViewExtend = findViewById(R.id.textView89);
        textViewExtend.setTypeface(font1);

        buttonSubmit = findViewById(R.id.button17);
        buttonSubmit.setTypeface(font1);

        mRecyclerView = findViewById(R.id.rcycle);
    }

    void OnClick(){
        Toolbar toolbar = findViewById(R.id.toolbar10);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection there is no index into arrPackegId, so only a toast is
                // shown.
                if(intSelect == -1)
                    Toast.makeText(ExtraPacket.this, "یکی از موارد را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                else{
                    // Builds the payment URL from Splash.urlPay, the selected package id and
                    // MainActivityExpert.uniqueCode; for example, if row 0 has id 7 the query
                    // becomes type=package&type_id=7&token=... It opens in an external viewer and
                    // this screen finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Splash.urlPay + "factor/payment?type=package&type_id=" +arrPackegId.get(intSelect)+"&token="+MainActivityExpert.uniqueCode));
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Stores the tapped position and replaces the layout manager and adapter, so every row is
     * bound again and onBindViewHolder marks only the new selection.
     */
    void setRecycle(int postion){
        intSelect = postion;
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(this, arrPackegPrice);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setScrollingTouchSlop(postion);
    }
    /**
     * The row count comes from the list passed in, while row text is read from the activity's four
     * lists by position; this works because all four lists have the same length.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Random mRandom = new Random();
        private ArrayList<String> mDataSet;
        private Context mContext;

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        /**
         * Each holder loads its font from assets and binds the three text views of item_extend.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            Typeface font1 = Typeface.createFromAsset(getAssets(),"fonts/persian_iran_sans.ttf");
            TextView textViewTitle, textViewPrice, textViewDesc;
            public ViewHolder(View itemView) {
                super(itemView);
                textViewTitle = itemView.findViewById(R.id.textView91);
                textViewTitle.setTypeface(font1);
                textViewPrice = itemView.findViewById(R.id.textView90);
                textViewPrice.setTypeface(font1);
                textViewDesc = itemView.findViewById(R.id.textView92);
                textViewDesc.setTypeface(font1);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int height = dm.heightPixels;
                int width = dm.widthPixels -100;
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_extend, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Fills a row from the parallel lists; the price goes through GetPriceDivider, so "150000"
         * is shown as "150,000" followed by the currency word.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.textViewTitle.setText(arrPackegName.get(position));
            holder.textViewDesc.setText(arrPackegDesc.get(position));
            GetPriceDivider getPriceDivider = new GetPriceDivider();
            holder.textViewPrice.setText(getPriceDivider.divid(arrPackegPrice.get(position)) + " تومان ");

            // The right-hand drawable marks the selection: filled for the row equal to intSelect
            // and grey for every other row.
            if(intSelect == position)
                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.circule_fill,0);
            else
                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.circule_gary,0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each pass calls setRecycle with the same position, so the result equals a
                    // single call: this row becomes the selection.
                    for(int j=0; j< arrPackegPrice.size();j++){
                        setRecycle(position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }




    /**
     * Decodes the Base64 body into JSON with iv, mac and value fields, then decrypts value with a
     * key taken from the token. Any failure, such as a token shorter than 34 characters or a body
     * that is not Base64 JSON, is logged and yields an empty string.
     */
    String decrypt_data(String data){
        String result = "";
        try {
            String input_data = new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));

            // Structure for Model class
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();

            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // substring(2, 34) takes 32 characters; with one byte per character that is a 32-byte
            // key, used for both AES-256 and the HMAC.
            String key = strToken.substring(2, 34);
            result = AesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);

        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", e + "");
            result = "";
        }
        return result;
    }

    /**
     * Sends an authenticated GET to Splash.url plus "person/packages" and handles the reply in a
     * callback, so this method returns before any data arrives.
     */
    void GET_Packege() throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer "+strToken)
                .url(Splash.url + "person/packages")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread. It sits in a one-element array so
                // the Runnable can replace it with the decrypted text.
                final String[] myResponse = {response.body().string()};

                try {
                    // Decryption, parsing and view updates run on the UI thread because they touch
                    // views and the lists the adapter reads.
                    ExtraPacket.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_Packege1", myResponse[0]);
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_Packege1", myResponse[0]);
                            progressDialog.dismiss();
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExamplePackeges posts = new ExamplePackeges();

                                posts = mGson.fromJson(myResponse[0], ExamplePackeges.class);


                                // New lists replace the old ones, so a repeated load never appends
                                // duplicates.
                                arrPackegId = new ArrayList<>();
                                arrPackegName = new ArrayList<>();
                                arrPackegDesc = new ArrayList<>();
                                arrPackegPrice = new ArrayList<>();
                                for(int j=0;j<posts.getPackages().size();j++){
                                    // Keeps only packages whose default flag is not "1" and whose
                                    // type is "advance". A null flag or type throws; the catch
                                    // below logs it and no adapter is set for this reply.
                                    if(!posts.getPackages().get(j).getDefault().equals("1")) {
                                        if(posts.getPackages().get(j).getType().equals("advance")){
                                            arrPackegId.add(posts.getPackages().get(j).getId());
                                            arrPackegName.add(posts.getPackages().get(j).getName());
                                            arrPackegDesc.add(posts.getPackages().get(j).getDescription());
                                            arrPackegPrice.add(posts.getPackages().get(j).getPrice());
                                        }
                                    }
                                }

                                Log.wtf("1111111", arrPackegId+"");


                                mLayoutManager = new GridLayoutManager(ExtraPacket.this, 1);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                // The item count comes from arrPackegDesc, which has the same
                                // length as the other three lists.
                                mAdapter = new MyAdapter(ExtraPacket.this, arrPackegDesc);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.setNestedScrollingEnabled(false);
                                mRecyclerView.setVisibility(View.VISIBLE);



                            } catch (Exception e) {
                                // Parse and binding errors are only logged.
                                Log.wtf("error_GET_Packege11", e + "");

                            }
                        }
                    });
                } catch (Exception e) {
                    Log.wtf("error_GET_Packege111", e + "");
                }
            }
        });
    }

    /**
     * Works on an envelope made of a Base64 IV, Base64 ciphertext and a hex HMAC-SHA256, with the
     * same key bytes used for AES and for the HMAC.
     */
    public static class AesEncryptDecrypt {

        /**
         * Encrypts with AES/CBC and an IV chosen by the cipher, computes the HMAC, and returns the
         * three values as JSON, Base64-encoded. keyValue must be 16, 24 or 32 bytes for AES.
         */
        public static String encrypt(final byte[] keyValue, String plaintext)
                throws Exception {
            final Key key = new SecretKeySpec(keyValue, "AES");

            // Create an initialized cipher.
            final byte[] plaintextBytes = plaintext.getBytes("UTF-8");
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            final byte[] iv = c.getIV();
            final String encryptedData = Base64.encodeToString(c
                    .doFinal(plaintextBytes), Base64.NO_WRAP);

            final SecretKeySpec keySpec = new SecretKeySpec(keyValue,
                    "HmacSHA256");
            final Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(keySpec);
            // The MAC covers the Base64 IV text followed by the Base64 ciphertext text, the same
            // order decrypt uses when it checks.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] calcMac = hmacSha256.doFinal(encryptedData
                    .getBytes("UTF-8"));

            final String mac = new String(Hex.encodeHex(calcMac));

            // Create JSON String
            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(
                    iv, Base64.NO_WRAP), encryptedData, mac);
            final String aesDataJson = new Gson().toJson(aesData);
            String[] ss = {  Base64.encodeToString(aesDataJson.getBytes("UTF-8"),Base64.DEFAULT)  ,"" + keySpec, iv + ""};
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"),Base64.DEFAULT);
        }

        /**
         * Checks the HMAC before decrypting; on a mismatch it returns the text "MAC mismatch"
         * instead of throwing, and callers receive that string as the result.
         */
        public static String decrypt(final byte[] keyValue, String ivValue,
                                     String encryptedData, String macValue) throws Exception {
            final Key key = new SecretKeySpec(keyValue, "AES");

            // IV for parameters
            final byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"),
                    Base64.DEFAULT);
            final byte[] decodedValue = Base64.decode(
                    encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            // MAC
            final SecretKeySpec keySpec = new SecretKeySpec(keyValue,
                    "HmacSHA256");
            final Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(keySpec);
            // The MAC is computed over the IV and ciphertext strings as received, not over their
            // decoded bytes, so it matches what encrypt produced.
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            final byte[] calcMac = hmacSha256.doFinal(encryptedData
                    .getBytes("UTF-8"));

            // Hex.decodeHex throws if macValue has an odd length or non-hex characters;
            // decrypt_data catches this.
            final byte[] mac = Hex.decodeHex(macValue.toCharArray());

            // Check MAC
            if (!Arrays.equals(calcMac, mac))
                return "MAC mismatch";

            // PKCS7 and PKCS5 padding are the same for 16-byte AES blocks, so this removes the
            // padding that encrypt added.
            final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] decValue = c.doFinal(decodedValue);
            int i = 0;
            while (i < decValue.length - 4) {
                if (decValue[i] == '\"')
                    break;
                i++;
            }
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String finalString = new String(decValue);
            return finalString;
        }
    }
}
