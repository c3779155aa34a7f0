/*
 * Shows a list of renewable packages and sends the user to a payment page for the chosen one.
 * onCreate reads a stored token and starts GET_Packege, which fetches packages over HTTP with that
 * token as a bearer header. The reply is a Base64 JSON envelope (iv, mac, value); decrypt_data
 * opens it with a key cut from the same token. Only non-default "basic" packages go into four
 * parallel lists that feed a single-column RecyclerView. A tap stores the row index in intSelect
 * and rebuilds the adapter. The submit button opens the payment URL for that index.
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
import android.text.Html;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;

public class ExtendPeriod extends AppCompatActivity {
    Typeface font1;
    TextView textViewTitle, textViewExtend;
    Button buttonSubmit;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Row adapter whose item count comes from the list passed in (always arrPackegName here) but
     * which reads price, description and title from the outer parallel lists by the same position,
     * so all four lists must stay the same length and order.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<String> mDataSet;
        private Random mRandom;

        public MyAdapter(Context context, ArrayList<String> arrayList) {
            mRandom = new Random();
            mDataSet = arrayList;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_extend,parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The selected row gets the filled circle as its right-hand compound drawable and
            // every other row the grey one; with intSelect at -1 no row matches.
            if (intSelect == position) {
                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circule_fill, 0);
            } else {
                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circule_gary, 0);
            }
            GetPriceDivider getPriceDivider = new GetPriceDivider();
            // The raw price string is formatted by GetPriceDivider and followed by a currency
            // word.
            holder.textViewPrice.setText(getPriceDivider.divid(arrPackegPrice.get(position)) + " تومان ");
            holder.textViewDesc.setText(arrPackegDesc.get(position));
            holder.textViewTitle.setText(arrPackegName.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each call to setRecycle stores this row's position and replaces the adapter,
                    // so every visible row is bound again and the marker moves to the tapped row.
                    for (int i= 0 ; i< arrPackegName.size();i++){
                    setRecycle(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder  {
            TextView textViewTitle ,textViewPrice,textViewDesc;
            /**
             * The font is loaded from assets separately for each holder, and each view found below
             * gets it.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/persian_iran_sans.ttf");
            public ViewHolder(View v) {
                super(v);
                textViewTitle = (TextView) v.findViewById(R.id.textView91);
                textViewTitle.setTypeface(font1);
                textViewPrice = (TextView) v.findViewById(R.id.textView90);
                textViewPrice.setTypeface(font1);
                textViewDesc  = (TextView)v.findViewById(R.id.textView92);
                textViewDesc.setTypeface(font1);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int deviceHeight = dm.heightPixels;
                int deviceWidth = dm.widthPixels - 100;
            }
        }
    }

    /**
     * Index into the parallel package lists of the row the user picked; -1 means nothing is picked
     * yet, which the submit button checks.
     */
    int intSelect = -1;
    SharedPreferences sp;
    /**
     * Filled from the decrypted envelope on each decrypt_data call and overwritten by the next
     * call.
     */
    String iv = "";
    String mac = "";
    String value = "";
    String strToken = "";
    /**
     * Four lists filled in the same loop, so index i in each describes the same package.
     */
    ArrayList<Integer> arrPackegId = new ArrayList<>();
    ArrayList<String> arrPackegPrice = new ArrayList<>();
    ArrayList<String> arrPackegName = new ArrayList<>();
    ArrayList<String> arrPackegDesc = new ArrayList<>();
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extend_period);
        // installing must run before OnClick, because OnClick attaches a listener to buttonSubmit,
        // which installing looks up.
        installing();
        OnClick();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        // The token must be read before GET_Packege, since it supplies both the Authorization
        // header and the decryption key; a missing entry gives an empty string.
        strToken = sp.getString("token", "");
        progressDialog = ProgressDialog.show(ExtendPeriod.this, "", "در حال دریافت اطلاعات...", true);
        // The dialog can be cancelled by the user; otherwise it is dismissed only when a response
        // arrives.
        progressDialog.setCancelable(true);
        try{
            GET_Packege();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        textViewTitle = (TextView) findViewById(R.id.textView88);
        textViewTitle.setTypeface(font1);
        textViewExtend = (TextView) findViewById(R.id.textView89);
        textViewExtend.setTypeface(font1);
        // Html.fromHtml turns the font tags into black text around the blue expiry date taken from
        // MainActivityExpert.faExpired.
        String str = "<font color=#000000> دوره شما در تاریخ </font> <font color=#1AB9FA> "+MainActivityExpert.faExpired+" </font><font color=#000000> به پایان خواهد رسید </font>";
        textViewExtend.setText(Html.fromHtml(str));
        Log.wtf("MainActivityExpert.faExpired", MainActivityExpert.faExpired + "---");
        buttonSubmit = (Button) findViewById(R.id.button17);
        buttonSubmit.setTypeface(font1);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcycle);
    }

    void OnClick() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar10);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row picked, a toast asks the user to choose one and the screen stays
                // open.
                if (intSelect == -1) {
                    Toast.makeText(ExtendPeriod.this, "یکی از موارد را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    // For a picked package with id 7 the URL is Splash.urlPay +
                    // "factor/payment?type=package&type_id=7&token=" +
                    // MainActivityExpert.uniqueCode; note the query token is uniqueCode, not the
                    // bearer token.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.urlPay + "factor/payment?type=package&type_id=" +arrPackegId.get(intSelect) + "&token=" + MainActivityExpert.uniqueCode));
                    startActivity(intent);
                    // After handing the URL to an ACTION_VIEW activity, this screen closes.
                    finish();
                }
            }
        });
    }

    /**
     * Rebuilds the layout manager and adapter over arrPackegName after storing the new selection,
     * so the adapter reads the lists in their current state.
     */
    void setRecycle(int postion) {
        intSelect = postion;
        mLayoutManager = new GridLayoutManager(ExtendPeriod.this,1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(ExtendPeriod.this, arrPackegName);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setScrollingTouchSlop(postion);
    }

    /**
     * Decodes Base64 into a JSON envelope, keeps its iv, mac and value in fields, and hands them
     * to CheckNum.AesEncryptDecrypt with the token-derived key. Any exception, such as a token
     * shorter than 34 characters or malformed input, is logged, and an empty string is returned.
     */
    String decrypt_data(String data) {
        String return_data = "";
        try {
            byte[] data_byte = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
            String take_decrypt_data = new String(data_byte);
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(take_decrypt_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();
            // The AES key is a slice of the stored token
            String key = strToken.substring(2, 34);
            // substring(2, 34) yields the 32 characters at indices 2 to 33, so an ASCII token
            // gives a 32-byte key.
            CheckNum.AesEncryptDecrypt aesEncryptDecrypt = new CheckNum.AesEncryptDecrypt();
            return_data = aesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", "" + e);
        }
        return return_data;
    }

    /**
     * Static AES-CBC helper paired with an HMAC-SHA256 tag keyed with the same bytes as the
     * cipher.
     */
    public static class AesEncryptDecrypt {
        public static String encrypt(byte[] keyValue, String plainStr) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] plainBytes = plainStr.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher chooses one, which getIV then returns to travel with
            // the ciphertext.
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            byte[] encBytes = c.doFinal(plainBytes);
            String encStr = Base64.encodeToString(encBytes, Base64.NO_WRAP);
            SecretKeySpec sk = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac shaMac = Mac.getInstance("HmacSHA256");
            shaMac.init(sk);
            // The tag covers the Base64 IV text followed by the Base64 ciphertext text, the same
            // order decrypt recomputes.
            shaMac.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] macData = shaMac.doFinal(encStr.getBytes("UTF-8"));
            String macStr = new String(Hex.encodeHex(macData));
            AesEncryptionData aesEncryptionData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encStr, macStr);
            Gson gson = new Gson();
            String aesDataJson = gson.toJson(aesEncryptionData);
            String data = Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
            String res = sk + "";
            String res2 = iv + "";
            String[] ss = new String[]{data, res, res2};
            // The result is the Base64 text of a JSON object holding the Base64 IV, the Base64
            // ciphertext and the hex tag.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        public static String decrypt(byte[] keyValue, String ivStr, String encStr, String macStr) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivStr.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encryptedValue = Base64.decode(encStr.getBytes("UTF-8"), Base64.DEFAULT);
            SecretKeySpec sk = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac shaMac = Mac.getInstance("HmacSHA256");
            shaMac.init(sk);
            // The MAC is recomputed over the IV and ciphertext strings exactly as received, before
            // Base64 decoding, and must match the hex tag before anything is decrypted.
            shaMac.update(ivStr.getBytes("UTF-8"));
            byte[] macData = shaMac.doFinal(encStr.getBytes("UTF-8"));
            // A tag that is not valid hex makes Hex.decodeHex throw, and the exception reaches the
            // caller.
            if (!Arrays.equals(macData, Hex.decodeHex(macStr.toCharArray()))) {
                // A mismatch returns this literal text instead of throwing, so a caller receives
                // it in place of plaintext.
                return "MAC mismatch";
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decValue = c.doFinal(encryptedValue);
            int i = 0;
            for (i = 0; i < decValue.length - 4; i++) {
                if (decValue[i] == '"') {
                    break;
                }
            }
            // The decrypted bytes become a String with the platform default charset.
            String decryptedValue = new String(decValue);
            return decryptedValue;
        }
    }

    void GET_Packege() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("Content-Type","text/json;Charset=UTF-8").addHeader("Authorization","Bearer " + strToken).url(Splash.url + "person/packages").build();
        // enqueue runs the request off the main thread; callbacks arrive on an OkHttp worker
        // thread, so view work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because string() does blocking I/O
                // and a body can be read only once; the one-element array lets the Runnable
                // reassign the captured value.
                final String[] myResponse = {response.body().string()};
                try {
                    ExtendPeriod.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_Packege", myResponse[0]);
                            // If decryption fails it returns an empty string, and Gson gives null
                            // for empty input, so the parsing below throws and only the log line
                            // remains.
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_Packege", myResponse[0]);
                                    progressDialog.dismiss();
                                    try{
                                        GsonBuilder builder = new GsonBuilder();
                                        Gson mGson = builder.create();
                                        ExamplePackeges posts = new ExamplePackeges();
                                        posts = mGson.fromJson(myResponse[0], ExamplePackeges.class);
                                        // New list objects replace the old ones, so the adapter
                                        // built below sees only this response's packages.
                                        arrPackegId =new ArrayList<>();
                                        arrPackegName =new ArrayList<>();
                                        arrPackegDesc =new ArrayList<>();
                                        arrPackegPrice =new ArrayList<>();
                                        for (int i = 0; i < posts.getPackages().size() ;i++){
                                            // A package is kept only if its default flag is not
                                            // "1" and its type is "basic"; a basic package flagged
                                            // default "1" is skipped, so list positions do not
                                            // match the server's order.
                                            if (!posts.getPackages().get(i).getDefault().equals("1") && posts.getPackages().get(i).getType().equals("basic")) {
                                                arrPackegId.add(posts.getPackages().get(i).getId());
                                                arrPackegName.add(posts.getPackages().get(i).getName());
                                                arrPackegDesc.add(posts.getPackages().get(i).getDescription());
                                                arrPackegPrice.add(posts.getPackages().get(i).getPrice());
                                            }
                                        }
                                        // The list is shown only after all four lists are filled,
                                        // so positions stay aligned for binding.
                                        mLayoutManager = new GridLayoutManager(ExtendPeriod.this,1);
                                        mRecyclerView.setLayoutManager(mLayoutManager);
                                        mAdapter = new ExtendPeriod.MyAdapter(ExtendPeriod.this, arrPackegName);
                                        mRecyclerView.setAdapter(mAdapter);
                                        mRecyclerView.setNestedScrollingEnabled(false);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                    }catch (Exception e){
                                        Log.wtf("error_GET_Packege",""+e);
                                    }
                            }
                        });

                    }catch (Exception e){

                    }
                }
        });
    }

}
