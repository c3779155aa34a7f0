/*
 * Shows payment records in a one-column list. onCreate sets up the view and the back button and
 * loads the bearer token from the "token" preferences. GET_Factors then fetches person/getFactors
 * asynchronously with OkHttp. The response is Base64 JSON carrying iv, mac and value, which
 * decrypt_data opens with a key cut from the token. The decrypted JSON array becomes three
 * parallel lists (name, status, date) that MyAdapter reads by position, and AesEncryptDecrypt
 * holds an AES-CBC plus HMAC-SHA256 encrypt and verify-then-decrypt pair.
 */
package com.zenlebex.karpaye;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExamplePayment;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;

public class Payment extends AppCompatActivity {

    Typeface font1;
    SharedPreferences sp;

    RecyclerView recyclerView;
    private MyAdapter mAdapter;
    private StaggeredGridLayoutManager mGridLayoutManager;

    /**
     * Every decrypt_data call overwrites iv, mac and value. strToken is set in onCreate before the
     * request is built and also supplies the decryption key.
     */
    String iv = "", mac = "", value = "", strToken = "";

    /**
     * Parallel lists: index i of each describes the same record, so they are filled together and
     * stay the same length.
     */
    ArrayList<String> arrName = new ArrayList<>();
    ArrayList<String> arrStatus = new ArrayList<>();
    ArrayList<String> arrDate = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // installing runs first because the response callback later uses recyclerView.
        installing();
        OnClick();

        // The token must be read before GET_Factors, because the request header and decrypt_data
        // both use strToken. A missing token yields "" here.
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");

        try {

            GET_Factors();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void installing() {

        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");
        recyclerView = (RecyclerView) findViewById(R.id.rcycle);

    }

    void OnClick() {
        // The toolbar's navigation arrow acts like the system back button.
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar9);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    String decrypt_data(String data) {

        String decrypt_data="";

        try {

            // The body is Base64 text of a JSON object, and Gson maps that JSON to JsonDecode for
            // the iv, mac and value strings.
            String input_data=new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);

            iv=posts.getIv();
            mac=posts.getMac();
            value=posts.getValue();

            // the key is a slice of the stored token
            String key=strToken.substring(2,34);

            // substring(2,34) takes 32 characters, for example 32 ASCII bytes, which is an AES-256
            // key. A token shorter than 34 characters throws here, the exception is caught below,
            // and the method returns "".
            CheckNum.AesEncryptDecrypt aesEncryptDecrypt=new CheckNum.AesEncryptDecrypt();

            decrypt_data=aesEncryptDecrypt.decrypt(key.getBytes(),iv,value,mac);

        }
        catch (Exception e){
            // Any failure is logged and leaves decrypt_data as the empty string returned to the
            // caller. This covers bad Base64, bad JSON, a short token or a decryption error.
            e.printStackTrace();
            Log.wtf("error_decrypt_data",e+"");
        }

        return decrypt_data;
    }

    void GET_Factors() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request;

        // The bearer header uses the same token the decryption key is cut from.
        request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/getFactors")
                .build();

        // enqueue runs the call on OkHttp worker threads, so both callbacks switch to the UI
        // thread with runOnUiThread before touching views or toasts.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Payment.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read here on the worker thread because string() blocks. onResponse
                // also fires for non-2xx statuses, and those bodies are processed the same way.
                // The one-element array lets the Runnable replace the captured final value with
                // the decrypted text.
                final String[] myResponse = {response.body().string()};

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_Category",myResponse[0]);

                            myResponse[0]=decrypt_data(myResponse[0]);

                            Log.wtf("GET_Category",myResponse[0]);

                            try {

                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                List<ExamplePayment> posts = new ArrayList();
                                // Gson maps a JSON array of records to ExamplePayment[]. A body
                                // that fails to parse ends in the catch below with the error
                                // toast.
                                posts = Arrays.asList(mGson.fromJson(myResponse[0], ExamplePayment[].class));

                                // Fresh lists replace the old ones, so a repeated response
                                // rebuilds the list instead of appending to it.
                                arrName = new ArrayList<>();
                                arrStatus = new ArrayList<>();
                                arrDate= new ArrayList<>();

                                for (int j = 0; j < posts.size(); j++) {

                                    arrName.add(posts.get(j).getTypeName());
                                    arrStatus.add(posts.get(j).getStatus());
                                    arrDate.add(posts.get(j).getFaPaymentDate());

                                }

                                mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(mGridLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                // The adapter receives only arrName, which drives getItemCount.
                                // Status and date are read by position from the activity's fields
                                // in onBindViewHolder.
                                mAdapter = new MyAdapter(getApplicationContext(), arrName);
                                recyclerView.setAdapter(mAdapter);

                            }
                            catch (Exception e){
                                Log.wtf("error_GET_Category",e+"");
                                Toast.makeText(Payment.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } catch (Exception e) {

                }
            }
        });

    }

    public static class AesEncryptDecrypt {

        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {

            Key key = new SecretKeySpec(keyValue, "AES");

            String serializedPlaintext = plaintext;

            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // With no IV given, init creates a random IV for CBC, which is read back with getIV.
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = c.getIV();

            byte[] blob = c.doFinal(plaintextBytes);

            String encryptedData = Base64.encodeToString(blob, Base64.NO_WRAP);
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the Base64 IV text followed by the Base64 ciphertext text and is
            // hex-encoded, so the verifier must rebuild exactly those strings.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));

            byte[] mac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            String macHex = new String(Hex.encodeHex(mac));

            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, macHex);

            Gson gson = new Gson();
            String prettyData = gson.toJson(aesData);

            String[] PIV = new String[3];

            PIV[0] = Base64.encodeToString(prettyData.getBytes("UTF-8"), Base64.DEFAULT);
            PIV[1] = macKey + "";
            PIV[2] = iv + "";

            // The result is Base64 of the Gson JSON of AesEncryptionData, the same wrapping
            // decrypt_data unpacks.
            return Base64.encodeToString(prettyData.getBytes("UTF-8"), Base64.DEFAULT);

        }

        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {

            String s = "";

            Key key = new SecretKeySpec(keyValue, "AES");

            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);

            byte[] dValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");

            Mac hmacSha256 = Mac.getInstance("HmacSHA256");

            hmacSha256.init(macKey);

            // The MAC input is the IV and the ciphertext as the received Base64 strings, not their
            // decoded bytes, which matches encrypt.
            hmacSha256.update(ivValue.getBytes("UTF-8"));

            byte[] mac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));

            // Hex.decodeHex throws on odd-length or non-hex input, and that error propagates as
            // the declared Exception.
            byte[] macValues = Hex.decodeHex(macValue.toCharArray());

            // On a mismatch the literal text "MAC mismatch" is returned instead of an exception,
            // so callers always get a string. The cipher only runs after the MAC check passes.
            if (!Arrays.equals(mac, macValues)) {

                return "MAC mismatch";

            } else {

                // For AES's 16-byte blocks, PKCS7 and PKCS5 padding are identical, so this removes
                // the padding encrypt adds.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");

                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                byte[] decValue = c.doFinal(dValue);

                byte s1 = (byte) '"';
                int firstQuoteIndex = 0;
                for (; firstQuoteIndex < decValue.length - 4; firstQuoteIndex++) {
                    if (decValue[firstQuoteIndex] == s1) {
                        break;
                    }
                }
                s = new String(decValue);

            }
            return s;
        }

    }

    /**
     * As a non-static inner class, the adapter reads the activity's arrName, arrStatus and arrDate
     * directly.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<String> mDataSet;
        private Context mContext;
        private Random mRandom = new Random();

        public MyAdapter(Context c, ArrayList<String> dataset) {

            mDataSet = dataset;
            mContext = c;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle,textViewStatus,textViewDate;
            /**
             * Each holder loads its own typeface, from a different font asset than the activity's
             * font1.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");

            public ViewHolder(View v) {

                super(v);

                textViewTitle=(TextView) v.findViewById(R.id.textView84);
                textViewTitle.setTypeface(font1);
                textViewStatus=(TextView) v.findViewById(R.id.textView85);
                textViewStatus.setTypeface(font1);
                textViewDate=(TextView) v.findViewById(R.id.textView86);
                textViewDate.setTypeface(font1);

            }

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_payment, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {

            holder.textViewTitle.setText(arrName.get(position));

            // Only the exact string "succeed" gets the success label. Every other status,
            // including other letter casing, shows the failure label.
            if (!arrStatus.get(position).equals("succeed"))
                holder.textViewStatus.setText("ناموفق");
            else
                holder.textViewStatus.setText("موفق");

            holder.textViewDate.setText(arrDate.get(position));

        }

        @Override
        public int getItemCount() {
            // The count comes from mDataSet, which is the arrName instance passed in. Binding
            // reads the other two lists at the same positions, so they must be at least this long.
            return mDataSet.size();
        }

    }

}
