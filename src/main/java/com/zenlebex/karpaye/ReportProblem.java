/*
 * Shows the signed-in user's support conversation and lets them send a new message. On open it
 * reads the saved token, requests the report list, decodes and decrypts the reply, and fills five
 * parallel lists that the nested adapter renders as user or support bubbles. Sending asks for
 * confirmation first. It then encrypts the typed text into EncryptProfile, sends it as a query
 * parameter, shows the server's message and reloads the list. Both directions use AES-CBC with an
 * HMAC-SHA256 tag keyed by 32 characters cut from the token, wrapped as base64 JSON carrying the
 * IV, ciphertext and MAC.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleToast;
import com.zenlebex.karpaye.Example.Report.ExampleReport;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblem extends AppCompatActivity {

    RecyclerView recyclerView;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private MyAdapter mAdapter;
    Typeface font1;
    ProgressDialog progressDialog = null;

    /**
     * These lists are parallel: index j in each holds the description, sender type, display name,
     * date and 0/1 sender code of the j-th report, and GET_Report refills them together, one entry
     * per report.
     */
    ArrayList<String> arrDesc = new ArrayList<>();

    ArrayList<String> arrSendType = new ArrayList<>();
    ArrayList<String> arrName = new ArrayList<>();
    ArrayList<String> arrDate = new ArrayList<>();
    ArrayList<Integer> arrSendTypeCode = new ArrayList<>();


    SharedPreferences sp;

    TextView textViewSend;
    EditText editTextMessage;
    Dialog dialog = null;

    /**
     * iv, mac and value hold the parts of the most recently decrypted envelope and are overwritten
     * by every decrypt_data call; EncryptProfile carries the outgoing ciphertext from sendData to
     * GET_ReportSend.
     */
    String iv = "";
    String mac = "";
    String value = "";
    String strToken = "";
    String EncryptProfile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_problem);

        // installing must run before onClick, which attaches a listener to textViewSend, the view
        // that installing looks up.
        installing();
        onClick();

        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        // The token both authorizes requests and supplies the cipher key, so it is loaded before
        // GET_Report runs; an absent token becomes an empty string.
        strToken = sp.getString("token", "");
        // Cancelable so the user can close it with back; each GET_Report callback dismisses it.
        progressDialog = ProgressDialog.show(ReportProblem.this, "", "در حال دریافت اطلاعات...", true);
        progressDialog.setCancelable(true);
        try {
            GET_Report();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void installing() {

        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        recyclerView = findViewById(R.id.rcycler);
        textViewSend = findViewById(R.id.textView193);
        editTextMessage = findViewById(R.id.editText23);
        editTextMessage.setTypeface(font1);

        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Resets the newSuport preference to "0" each time this screen is set up; commit writes
        // synchronously before returning.
        edit.putString("newSuport", "0");
        edit.commit();

    }

    void onClick() {

        Toolbar toolbar = findViewById(R.id.toolbar3);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty message shows a toast instead of the confirmation dialog; text made
                // only of spaces still passes this check.
                if (!editTextMessage.getText().toString().isEmpty()) {
                    show_send();
                } else {
                    Toast.makeText(ReportProblem.this, "پیام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    void show_send() {

        // The dialog is kept in a field so the button listeners below can dismiss it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_send_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_menu_anim;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        LinearLayout li = dialog.findViewById(R.id.li);
        // The dialog is 90% of the screen width; on a 1080-pixel-wide display that is 1080 - 108 =
        // 972 pixels.
        li.getLayoutParams().width = w - (w / 10);

        TextView textView = dialog.findViewById(R.id.textView45);
        textView.setTypeface(font1);
        Button buttonNo = dialog.findViewById(R.id.button3);
        buttonNo.setTypeface(font1);
        Button buttonYes = dialog.findViewById(R.id.button4);
        buttonYes.setTypeface(font1);

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes the dialog before sendData starts the encrypted send.
                dialog.dismiss();

                sendData();

            }
        });

        String text = "<font color=#022F58 size=20px" + "> توجه کنید !  </font> " + "<font color=#302F2F size=14px" + ">  این پیام ها پس از ارسال دیگر قابل تغیر نیستند ، پس قبل از ارسال از محتوای آنها مطمین شوید ، آیا از ارسال پیام ها به واحد پشتیبانی ما مطمین هستید. </font>";
        // Html.fromHtml applies the two font colors, one to the warning title and one to the body.
        textView.setText(Html.fromHtml(text));

        // lp was taken from this same window, so this reapplies the center gravity set above.
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reverses the server envelope: base64-decodes data to JSON, reads iv, mac and value into the
     * fields, and decrypts with CheckNum.AesEncryptDecrypt. Any exception, including a token
     * shorter than 34 characters or malformed input, is logged and the method returns an empty
     * string.
     */
    String decrypt_data(String data) {
        String test = "";
        try {

            String input_data = new String(android.util.Base64.decode(data.getBytes("UTF-8"), android.util.Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // Characters 2 through 33 of the token form the key; when they are ASCII that is 32
            // bytes, which gives an AES-256 key.
            String key = strToken.substring(2, 34);
            CheckNum.AesEncryptDecrypt encrypt = new CheckNum.AesEncryptDecrypt();
            test = encrypt.decrypt(key.getBytes(), iv, value, mac);


        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data", "" + e);
        }
        return test;
    }

    void GET_Report() throws IOException {
        OkHttpClient client = new OkHttpClient();

        // The bearer token authenticates a GET of person/reports under the base URL held in
        // Splash.url.
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/reports")
                .build();

        // enqueue runs the call on an OkHttp background thread, so each callback posts its UI work
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(ReportProblem.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, because string() may block on
                // network input. The one-element array lets the Runnable below replace the text
                // with its decrypted form.
                final String[] myResponse = {response.body().string()};

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile", "" + myResponse[0] + "*");
                            // After this the text is plain JSON, or empty if decryption failed;
                            // Gson turns an empty string into null, so the loop below throws and
                            // the catch shows the error toast.
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile", "" + myResponse[0] + "-*");
                            progressDialog.dismiss();
                            try {

                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleReport posts = mGson.fromJson(myResponse[0], ExampleReport.class);
                                // New lists are created rather than cleared, and the adapter built
                                // below is given the new arrDesc while onBindViewHolder reads the
                                // other new lists through these fields.
                                arrDesc = new ArrayList<>();
                                arrSendType = new ArrayList<>();
                                arrName = new ArrayList<>();
                                arrSendTypeCode = new ArrayList<>();
                                arrDate = new ArrayList<>();
                                for (int j = 0; j < posts.getReports().size(); j++) {
                                    arrDesc.add(posts.getReports().get(j).getDescription());
                                    arrSendType.add(posts.getReports().get(j).getSendType());
                                    // A report with send type "user" gets code 0 and the sender's
                                    // first and last name, so first name A and last name B give "A
                                    // B"; any other type gets code 1 and a fixed support label.
                                    if (posts.getReports().get(j).getSendType().equals("user")) {
                                        arrSendTypeCode.add(0);
                                        arrName.add(posts.getReports().get(j).getPerson().getFname() + " " + posts.getReports().get(j).getPerson().getLname());
                                    } else {
                                        arrSendTypeCode.add(1);
                                        arrName.add("پشتیبانی نمونه");
                                    }
                                    arrDate.add(posts.getReports().get(j).getFa_time());
                                }

                                // A single-column vertical layout and a new adapter are installed
                                // on every load, so after a send the list is rebuilt from scratch.
                                mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(mGridLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                mAdapter = new MyAdapter(getApplicationContext(), arrDesc);
                                recyclerView.setAdapter(mAdapter);


                            } catch (Exception e) {
                                Toast.makeText(ReportProblem.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Builds {"description": text}, encrypts it with the local AesEncryptDecrypt keyed by token
     * characters 2 to 33, and hands the result to GET_ReportSend through EncryptProfile. The key
     * substring is outside any try, so the token must have at least 34 characters here or
     * substring throws.
     */
    void sendData() {
        //ex : {data=> {"description":"recyclerview"}}
        JSONObject obj = new JSONObject();
        try {

            obj.put("description", editTextMessage.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.wtf("jsonCreate", "" + obj);
        String key = strToken.substring(2, 34);
        try {

            AesEncryptDecrypt encrypt = new AesEncryptDecrypt();
            // If encryption throws, EncryptProfile keeps its previous value, which is empty on
            // first use.
            EncryptProfile = encrypt.encrypt(key.getBytes(), obj + "");


        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error", "" + e);

        }
        // Base64.DEFAULT breaks its output into lines, so spaces and newlines are stripped to
        // leave one unbroken string for the URL.
        EncryptProfile = EncryptProfile.replace(" ", "");
        EncryptProfile = EncryptProfile.replace("\n", "");
        Log.wtf("result_Encrypt", EncryptProfile);
        // Decrypts the new payload only to log it; this also overwrites the iv, mac and value
        // fields.
        Log.wtf("decrypt_data", decrypt_data(EncryptProfile));
        try {
            GET_ReportSend();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void GET_ReportSend() throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/report/create?data=" + EncryptProfile)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String[] myResponse = {response.body().string()};

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_ReportSend", "" + myResponse[0] + "*");
                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_ReportSend", "" + myResponse[0] + "-*");
                            progressDialog.dismiss();
                            try {

                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                // The decrypted reply is read as ExampleToast and its msg is
                                // shown; GET_Report then reloads the list so the new message
                                // appears.
                                ExampleToast posts = mGson.fromJson(myResponse[0], ExampleToast.class);
                                Toast.makeText(ReportProblem.this, posts.getMsg(), Toast.LENGTH_SHORT).show();
                                try {
                                    GET_Report();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                Toast.makeText(ReportProblem.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Counts rows by the list it is given, arrDesc, but reads names, types and dates by position
     * from the activity's lists, so those lists must be at least as long as arrDesc.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataSet;
        private Context mContext;
        private Random mRandom = new Random();


        /**
         * Each row layout holds both a support bubble and a user bubble. The holder looks up both
         * sets of views and sets the font and fixed avatar images once, and binding later picks
         * which bubble shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitleSuport, textViewTitleUser, textViewDescSuport, textViewDescUser, textViewTimeSuport, textViewTimeUser;
            /**
             * The font is loaded from assets once per holder, not on each bind.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
            RelativeLayout rl_suport, rl_user;
            public ViewHolder(View v) {
                super(v);
                textViewTitleSuport = v.findViewById(R.id.textView39);
                textViewTitleSuport.setTypeface(font1);
                textViewTitleUser = v.findViewById(R.id.textView42);
                textViewTitleUser.setTypeface(font1);
                textViewDescSuport = v.findViewById(R.id.textView40);
                textViewDescSuport.setTypeface(font1);
                textViewDescUser = v.findViewById(R.id.textView43);
                textViewDescUser.setTypeface(font1);
                textViewTimeSuport = v.findViewById(R.id.textView41);
                textViewTimeSuport.setTypeface(font1);
                textViewTimeUser = v.findViewById(R.id.textView44);
                textViewTimeUser.setTypeface(font1);
                rl_suport = v.findViewById(R.id.rl_suport);
                rl_user = v.findViewById(R.id.rl_user);


                ImageView imageView9 = v.findViewById(R.id.imageView9);
                imageView9.setImageResource(R.drawable.image_suport);


                ImageView imageView11 = v.findViewById(R.id.imageView11);
                imageView11.setImageResource(R.drawable.image_user);
            }
        }


        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view to parent itself.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_problem, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // recycled holders may have either bubble hidden, so show the one that applies
            if (arrSendType.get(position).equals("user")) {
                holder.rl_user.setVisibility(View.VISIBLE);
                holder.rl_suport.setVisibility(View.GONE);
            } else {
                holder.rl_suport.setVisibility(View.VISIBLE);
                holder.rl_user.setVisibility(View.GONE);
            }

            Log.wtf("saasddas", arrSendType.get(position));
            // Both bubbles receive the same name, text and date, so whichever one is visible is
            // complete.
            holder.textViewTitleUser.setText(arrName.get(position));
            holder.textViewTitleSuport.setText(arrName.get(position));
            holder.textViewDescSuport.setText(arrDesc.get(position));
            holder.textViewDescUser.setText(arrDesc.get(position));
            holder.textViewTimeUser.setText(arrDate.get(position));
            holder.textViewTimeSuport.setText(arrDate.get(position));


        }


    }

    /**
     * Produces and opens the same envelope format: AES-CBC ciphertext plus an HMAC-SHA256 tag,
     * with one byte array serving as both the AES key and the HMAC key.
     */
    public static class AesEncryptDecrypt {

        public static String encrypt(
                byte[] keyValue,
                String plaintext) throws Exception {
            // keyValue must be 16, 24 or 32 bytes for AES, or init below throws.
            final Key key = new SecretKeySpec(keyValue, "AES");

            String serializedPlaintext = plaintext;

            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher generates a random one, and getIV returns it so it
            // can travel with the ciphertext.
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = c.getIV();

            // NO_WRAP keeps the ciphertext base64 on one line, which matters because the MAC is
            // taken over exactly these characters.
            String encryptedData = android.util.Base64.encodeToString(
                    c.doFinal(plaintextBytes), android.util.Base64.NO_WRAP);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);

            // calculate MAC from the concatenated base64 values
            hmacSha256.update(android.util.Base64.encode(iv, android.util.Base64.NO_WRAP));
            // The IV text goes first and the ciphertext text second, the same order decrypt feeds
            // them into its check.
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));

            // The 32-byte tag becomes 64 lowercase hex characters.
            String mac = new String(org.apache.commons.codec.binary.Hex.encodeHex(calcMac));

            AesEncryptionData aesData = new AesEncryptionData(
                    android.util.Base64.encodeToString(iv, android.util.Base64.NO_WRAP),
                    encryptedData, mac);

            String aesDataJson = new Gson().toJson(aesData);

            String ss[] = {android.util.Base64.encodeToString(aesDataJson.getBytes("UTF-8"), android.util.Base64.DEFAULT), macKey + "", iv + ""};

            // The envelope JSON is base64-encoded with DEFAULT flags, which inserts line breaks;
            // sendData strips them before the value goes into the URL.
            return android.util.Base64.encodeToString(aesDataJson.getBytes("UTF-8"), android.util.Base64.DEFAULT);
        }

        /**
         * Takes the envelope strings as received. The MAC is recomputed over the base64 IV and
         * ciphertext text itself, not their decoded bytes, so any change in how they are encoded
         * breaks the match.
         */
        public static String decrypt(
                byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {
            final Key key = new SecretKeySpec(keyValue, "AES");

            String test = "";
            byte[] iv = android.util.Base64.decode(ivValue.getBytes("UTF-8"), android.util.Base64.DEFAULT);
            byte[] decodedValue = android.util.Base64.decode(encryptedData.getBytes("UTF-8"), android.util.Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));

            // decodeHex throws on odd-length or non-hex input, and that exception reaches the
            // caller.
            byte[] mac = org.apache.commons.codec.binary.Hex.decodeHex(macValue.toCharArray());

            // A mismatch returns the text "MAC mismatch" instead of throwing, so the caller gets a
            // string either way.
            if (!Arrays.equals(calcMac, mac)) {
                test = "MAC mismatch";
            } else {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The received IV sets the CBC starting state, so the first block decrypts
                // correctly only with the IV that was sent.
                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] decValue = c.doFinal(decodedValue);


                int i;
                for (i = 0; i < decValue.length - 4; i++) {
                    if (decValue[i] == '\"') {
                        break;
                    }
                }
                // The decrypted bytes become a String in the platform default charset.
                test = new String(decValue);
            }

            return test;
        }

    }


}
