/*
 * Collects the personal fields of this sign-up step, checks them on the submit click, and sends
 * them to person/updateProfile encrypted. The JSON of the fields is AES-encrypted with a key cut
 * from the stored token. The ciphertext goes in the data query parameter, and the same token goes
 * in a Bearer header. The reply is Base64 of an {iv, value, mac} envelope, which is decrypted with
 * that key into an {error, msg} object. Error 0 moves on to CheckNumStep3 and closes this screen;
 * any other code shows msg.
 */
package com.zenlebex.karpaye;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of expert sign-up: the expert's name, birth year, gender and description are sent
 * with updateProfile, then step 3 (skills and package) opens.
 */
public class CheckNumStep2 extends AppCompatActivity {
    Typeface font1;
    TextView textViewStep;
    EditText editTextName, editTextFamily, editTextYear, editTextDesc;
    RadioButton radioButtonMan, radioButtonWoman;
    Button buttonSubmit;
    SharedPreferences sp;
    /**
     * Session token read once in onCreate; it supplies both the AES key (characters 2 to 33) and
     * the Bearer header.
     */
    String strToken = "";
    /**
     * Ciphertext set by sendData and read by GET_UpdateProfile, so sendData must run first on each
     * submit.
     */
    String Encrypt = "";
    /**
     * A new dialog is made for each submit and dismissed on the UI thread when a reply arrives.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_num_step2);
        // Empty string when no session was stored.
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");
        // installing must come before OnClick, because the listener is attached to buttonSubmit,
        // which installing looks up.
        installing();
        OnClick();
    }

    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        textViewStep = (TextView) findViewById(R.id.textView55);
        textViewStep.setTypeface(font1);
        editTextName = (EditText) findViewById(R.id.editText11);
        editTextName.setTypeface(font1);
        editTextFamily = (EditText) findViewById(R.id.editText12);
        editTextFamily.setTypeface(font1);
        editTextYear = (EditText) findViewById(R.id.editText13);
        editTextYear.setTypeface(font1);
        editTextDesc = (EditText) findViewById(R.id.editText14);
        editTextDesc.setTypeface(font1);
        radioButtonMan = (RadioButton) findViewById(R.id.radioButton8);
        radioButtonMan.setTypeface(font1);
        radioButtonWoman = (RadioButton) findViewById(R.id.radioButton9);
        radioButtonWoman.setTypeface(font1);
        buttonSubmit = (Button) findViewById(R.id.button19);
        buttonSubmit.setTypeface(font1);
    }

    /**
     * Checks run in order and the first failure shows its toast and stops, so one click shows at
     * most one message and sends nothing.
     */
    void OnClick() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextName.getText().toString().trim().length() == 0) {
                    Toast.makeText(CheckNumStep2.this, "نام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                } else if (editTextFamily.getText().toString().trim().length() == 0) {
                    Toast.makeText(CheckNumStep2.this, "نام خانوادگی خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                } else if (editTextYear.getText().toString().length() != 4) {
                    Toast.makeText(CheckNumStep2.this, "سال تولد را 4 رقمی وارد نمایید", Toast.LENGTH_SHORT).show();
                } else if (!radioButtonMan.isChecked() && !radioButtonWoman.isChecked()) {
                    Toast.makeText(CheckNumStep2.this, "جنسیت خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                } else if (editTextDesc.getText().toString().length() > 120) {
                    Toast.makeText(CheckNumStep2.this, "حداکثر توضیحات 120 کاراکتر می باشد.", Toast.LENGTH_SHORT).show();
                } else {
                    sendData();
                }
            }
        });
    }

    void sendData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fname", editTextName.getText().toString().trim());
            obj.put("lname", editTextFamily.getText().toString().trim());
            obj.put("birthday", editTextYear.getText().toString());
            // Validation has already ensured one radio is checked, so "0" here means woman.
            obj.put("gender", radioButtonMan.isChecked() ? "1" : "0");
            obj.put("description", editTextDesc.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // substring(2, 34) takes 32 characters, which is a 32-byte key for single-byte
            // characters, and obj + "" gives the JSON text. A token shorter than 34 characters
            // makes substring throw; the catch then leaves Encrypt at its earlier value, "" at
            // first.
            Encrypt = CheckNum.AesEncryptDecrypt.encrypt(strToken.substring(2, 34).getBytes(), obj + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spaces and line breaks are stripped from the ciphertext before it is appended to the
        // URL.
        Encrypt = Encrypt.replace(" ", "").replace("\n", "");
        progressDialog = new ProgressDialog(CheckNumStep2.this);
        progressDialog.setMessage("در حال ارسال اطلاعات...");
        progressDialog.show();
        GET_UpdateProfile();
    }

    void GET_UpdateProfile() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/updateProfile?data=" + Encrypt)
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp thread, not the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, before switching threads.
                final String myResponse = response.body().string();
                CheckNumStep2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        try {
                            Gson mGson = new GsonBuilder().create();
                            // decrypt_data returns "" on any failure; Gson gives null for empty
                            // input, so getError throws and the catch shows the generic toast. A
                            // null error code fails the same way when it is unboxed.
                            ExampleToast posts = mGson.fromJson(decrypt_data(myResponse), ExampleToast.class);
                            if (posts.getError() == 0) {
                                startActivity(new Intent(CheckNumStep2.this, CheckNumStep3.class));
                                finish();
                            } else {
                                Toast.makeText(CheckNumStep2.this, posts.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CheckNumStep2.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Base64-decodes the whole reply, reads it as an {iv, value, mac} envelope, and decrypts it
     * with the same 32-character key used for sending; any exception on the way yields "".
     */
    String decrypt_data(String data) {
        try {
            JsonDecode posts = new GsonBuilder().create().fromJson(new String(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT)), JsonDecode.class);
            return CheckNum.AesEncryptDecrypt.decrypt(strToken.substring(2, 34).getBytes(), posts.getIv(), posts.getValue(), posts.getMac());
        } catch (Exception e) {
            return "";
        }
    }
}
