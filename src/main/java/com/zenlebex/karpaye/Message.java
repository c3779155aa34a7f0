/*
 * Shows the signed-in user's messages. onCreate loads the saved token, shows a progress dialog and
 * requests the message list with that token as a Bearer header. The reply is a base64 JSON
 * envelope holding an IV, a ciphertext and a MAC. decrypt_data opens it with a key cut from the
 * token, and Gson turns the plaintext into ExampleMessage objects. Titles and descriptions go into
 * two parallel lists that the adapter reads by position, and a dialog shows the full text of one
 * message. The nested AesEncryptDecrypt class holds static encrypt and decrypt helpers built on
 * AES-CBC and HMAC-SHA256.
 */
package com.zenlebex.karpaye;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleMessage;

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

public class Message extends AppCompatActivity {
    SharedPreferences sp;
    RecyclerView recyclerView;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private MyAdapter mAdapter;
    /**
     * Parts of the last envelope opened by decrypt_data, overwritten on each call.
     */
    String iv = "";
    String mac = "";
    String value = "";
    /**
     * Loaded in onCreate before the request; it is both the Bearer credential and the source of
     * the decryption key.
     */
    String strToken = "";
    String EncryptProfile = "";
    Typeface font1;
    ProgressDialog progressDialog = null;
    /**
     * Parallel lists in which index i of each belongs to the same message; the response handler
     * replaces both with new lists before building the adapter.
     */
    ArrayList<String> arrTitle = new ArrayList<>();
    ArrayList<String> arrDesc = new ArrayList<>();
    /**
     * Rebuilt on every showMessage call; the close handler dismisses whichever dialog was built
     * last.
     */
    Dialog diDetail = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        installing();
        OnClick();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        // Must be read before GET_Message, which puts it in the header and later cuts the key from
        // it.
        strToken = sp.getString("token", "");
        // Shown before the request starts and dismissed on the UI thread once a response or a
        // failure arrives.
        progressDialog = ProgressDialog.show(Message.this, "", "در حال دریافت اطلاعات...", true);
        progressDialog.setCancelable(true);
        try {
            // Only enqueues the request; request failures reach onFailure rather than this catch.
            GET_Message();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    void installing(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar7);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rcycle);
        // Stores "0" under "new" every time the screen is built, with a synchronous commit.
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("new","0");
        edit.commit();
    }
    void OnClick(){

    }

    @Override
    protected void onDestroy() {
        // A reply that comes after this finds the dialog already closed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    void showMessage(int position){
        // Each call builds a new dialog instead of reusing the previous one.
        diDetail = new Dialog(this);
        diDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diDetail.setContentView(R.layout.show_deatil_message);
        diDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = diDetail.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        DisplayMetrics dm = new DisplayMetrics();
        // The screen width sets the layout width less 100 pixels, so a 1080-pixel-wide screen
        // gives a 980-pixel-wide layout.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        RelativeLayout re = (RelativeLayout) diDetail.findViewById(R.id.rl);
        re.getLayoutParams().width = w - 100;

        TextView textViewTitle = (TextView) diDetail.findViewById(R.id.textView156);
        textViewTitle.setTypeface(font1,Typeface.BOLD);
        TextView textViewDesc = (TextView) diDetail.findViewById(R.id.textView158);
        textViewDesc.setTypeface(font1);
        TextView textView3 = (TextView) diDetail.findViewById(R.id.textView159);
        textView3.setTypeface(font1);

        // position must be a valid index into both lists; the adapter passes the position of the
        // tapped row.
        textViewTitle.setText(arrTitle.get(position));
        textViewDesc.setText(arrDesc.get(position));

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diDetail.dismiss();
            }
        });


        // Writes back the centred gravity set on lp above.
        diDetail.getWindow().setAttributes(lp);
        diDetail.setCanceledOnTouchOutside(true);
        diDetail.setCancelable(true);
        diDetail.show();
    }
    String decrypt_data(String data){
        String s = "";
        try {
            // The envelope is base64 text; decoding it gives the JSON that holds the iv, value and
            // mac fields.
            String input_data = new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();
            // Characters 2 to 33 of the token, 32 in all, become the key, which is a 32-byte AES
            // key when each character is one byte. A token shorter than 34 characters throws here,
            // and the method returns an empty string.
            String key = strToken.substring(2, 34);
            CheckNum.AesEncryptDecrypt encDec = new CheckNum.AesEncryptDecrypt();
            // Delegates to CheckNum's helper, passing the envelope's text fields as they are.
            s = encDec.decrypt(key.getBytes(), iv, value, mac);
        }catch (Exception e){
            e.printStackTrace();
            Log.wtf("error_decrypt_data",""+e);
            s = "";
        }
        return s;
    }

    void GET_Message() throws IOException {
        // Uses default client settings, not the 50-second timeouts used for registration.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/getMessages")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Message.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(Message.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A one-element array lets the UI runnable replace the text in place while the
                // captured variable stays final.
                final String[] myResponse = {response.body().string()};
                try {
                    Message.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile",myResponse[0]+"*");
                            // If decryption fails, the text is "" or "MAC mismatch", JSON parsing
                            // below throws, the list is left unchanged and an error toast shows.
                            myResponse[0] = decrypt_data(myResponse[0]);

                            // Only the length: the messages are the user's own.
                            Log.wtf("GET_profile",myResponse[0].length()+"-*");
                            // Dismissed before parsing, so the dialog closes even when parsing
                            // fails.
                            progressDialog.dismiss();
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                // Parses a JSON array of messages; for example, two objects give
                                // two posts and two entries in each list.
                                ArrayList<ExampleMessage> posts = new ArrayList(Arrays.asList(mGson.fromJson(myResponse[0], ExampleMessage[].class)));
                                arrTitle = new ArrayList<>();
                                arrDesc = new ArrayList<>();
                                for (int j = 0; j < posts.size(); j++) {
                                    arrTitle.add(posts.get(j).getTitle());
                                    arrDesc.add(posts.get(j).getDescription());
                                }

                                // A one-column vertical staggered grid, recreated on every
                                // response, which lays the rows out as a plain vertical list.
                                mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(mGridLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                // The adapter counts rows with the list passed here but binds from
                                // the current arrTitle and arrDesc fields. Building it right after
                                // both lists are filled keeps all three the same size.
                                mAdapter = new MyAdapter(getApplicationContext(), arrTitle);
                                recyclerView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                Toast.makeText(Message.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });

    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Random mRandom = new Random();
        private ArrayList<String> mDataSet;
        private Context mContext;

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
            return new MyAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            // Reads the activity's lists directly, by the same position used for the row count.
            holder.textViewTitle.setText(arrTitle.get(position));
            String str = arrDesc.get(position);
            // Long descriptions are cut for the preview: a 200-character text shows its first 150
            // characters plus " ...", while one of exactly 150 characters shows in full.
            if(str.length() > 150)
                str = str.substring(0, 150) + " ...";
            holder.textViewMessage.setText(str);
            holder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the message for the full-text
                    // dialog.
                    showMessage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewTitle;
            TextView textViewMessage;
            Button showMore;
            /**
             * Each holder loads its own copy of the typeface from assets when it is created.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");

            public ViewHolder(View view) {
                super(view);
                textViewTitle = (TextView) view.findViewById(R.id.textView79);
                textViewTitle.setTypeface(font1);
                textViewMessage = (TextView) view.findViewById(R.id.textView80);
                textViewMessage.setTypeface(font1);
                showMore = (Button) view.findViewById(R.id.button21);
                showMore.setTypeface(font1);

            }
        }
    }

    /**
     * Both helpers use the same key bytes for the cipher and the MAC, and the MAC is HMAC-SHA256
     * over the base64 IV text followed by the base64 ciphertext text. keyValue must be 16, 24 or
     * 32 bytes for AES.
     */
    public static class AesEncryptDecrypt {
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            String serializedPlaintext = plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher makes a random one, read back through getIV.
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = c.getIV();
            String encryptedData = Base64.encodeToString(c.doFinal(plaintextBytes), Base64.NO_WRAP);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the base64 IV and then the base64 ciphertext, the same strings stored
            // in the envelope, so decrypt can recompute it from the text fields.
            hmacSha256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // Hex.encodeHex gives lower-case hex, which decodeHex in decrypt accepts.
            String mac = new String(Hex.encodeHex(calcMac)).toString();
            AesEncryptionData aesData = new AesEncryptionData(
                    Base64.encodeToString(iv, Base64.NO_WRAP),
                    encryptedData,
                    mac
            );

            String aesDataJson = new Gson().toJson(aesData);
            String[] ss = {Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT), macKey + "", iv + ""};
            // DEFAULT flags insert line breaks into long output, and Base64.decode with DEFAULT
            // accepts them.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC is recomputed over the IV and ciphertext text exactly as received, so any
            // change to that text, even an equivalent base64 spelling, fails the check.
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            // A MAC of odd length or with non-hex characters makes decodeHex throw, and the
            // exception goes to the caller.
            byte[] mac = Hex.decodeHex(macValue.toCharArray());
            if (!Arrays.equals(calcMac, mac)) {
                // Returned in place of plaintext rather than thrown, so callers must tell this
                // text apart from a real result.
                return "MAC mismatch";
            } else {
                // For 16-byte AES blocks, PKCS7Padding here and PKCS5Padding in encrypt produce
                // the same padding. A wrong key or IV usually shows up as a padding exception from
                // doFinal.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] decValue = c.doFinal(decodedValue);
                // Scans for the first quote character; the index is not used afterwards
                int firstQuoteIndex = 0;
                for (firstQuoteIndex = 0; firstQuoteIndex < decValue.length - 4; firstQuoteIndex++) {
                    if (decValue[firstQuoteIndex] == '\"') break;
                }
                // The bytes become text with the platform default charset, which is UTF-8 on
                // Android.
                String dcrVal = new String(decValue);
                return dcrVal;
            }
        }
    }
}
