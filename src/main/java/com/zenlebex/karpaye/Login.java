/*
 * Lets a user enter a mobile number, checks its shape on the device, registers it with the server
 * and then opens the CheckNum screen. onCreate first wires the views and the click handler, then
 * reads the "token" preferences and jumps straight to the user or expert main screen when an
 * earlier session left "active" as "1". A valid number starts an asynchronous OkHttp GET. Its
 * callback moves to the UI thread to dismiss the progress dialog, parse the reply and save the
 * session fields. The inner get_data task makes the same registration request through
 * URLConnection and saves the result the same way.
 */
package com.zenlebex.karpaye;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleInputPhone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Login extends AppCompatActivity {
    /**
     * Holds the preferences file "token", where every session value is kept as a string; it is set
     * again before each save.
     */
    SharedPreferences sp;
    /**
     * Shared by the click handler, the OkHttp callbacks and get_data; it stays null until a valid
     * number is submitted, and every dismiss assumes it was shown first.
     */
    ProgressDialog progressDialog = null;
    String strPhone = "";
    Typeface font1;
    EditText editTextPhone;
    Button buttonSubmit;
    /**
     * Raw reply text, or an exception's text, left by get_data's background step for onPostExecute
     * to parse.
     */
    String res = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Must run before OnClick, because the listener is attached to the buttonSubmit that
        // installing looks up; in the other order the button would still be null.
        installing();
        OnClick();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);

        String strActive = sp.getString("active", "");
        String strType = sp.getString("type", "");
        // Only an "active" value of "1" redirects, and registration below stores "0", so a fresh
        // login stays here until "active" becomes "1". An empty or literal "null" type opens the
        // user screen, "1" or "2" opens the expert screen, and any other type leaves this screen
        // open.
        if(strActive.equals("1")){
            if (strType.isEmpty()||strType.equals("null")){
                // finish() keeps the login screen out of the back stack.
                startActivity(new Intent(Login.this, MainActivityUser.class));
                finish();
            }else{
                if(strType.equals("1")||strType.equals("2")){
                    startActivity(new Intent(Login.this, MainActivityExpert.class));
                    finish();
                }
            }
        }
    }

    void installing() {
        // The typeface is loaded from assets once and applied to the field, the button and two
        // labels.
        font1 = Typeface.createFromAsset(getAssets(),  "fonts/IRANSansMobileFaNum.ttf");
        editTextPhone = (EditText) findViewById(R.id.editText);
        editTextPhone.setTypeface(font1);
        buttonSubmit = (Button) findViewById(R.id.button5);
        buttonSubmit.setTypeface(font1);

        TextView textView = (TextView) findViewById(R.id.textView46);
        textView.setTypeface(font1);

        TextView textView1 = (TextView) findViewById(R.id.textView94);
        textView1.setTypeface(font1);


    }

    void OnClick() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix is tested before the length. So "0912345" gets the length message,
                // "9123456789" gets the prefix message, and only an 11-character text starting
                // with "09", such as "09123456789", is sent.
                if (!editTextPhone.getText().toString().startsWith("09")) {
                    Toast.makeText(Login.this, "شماره همراه با 09 آغاز میشود", Toast.LENGTH_SHORT).show();
                } else if (editTextPhone.getText().toString().length() == 11) {

                    // Shown before the request so the callbacks always have a dialog to dismiss;
                    // it is cancelable, so the back key can close it while the request keeps
                    // running.
                    progressDialog = ProgressDialog.show(Login.this, "", "در حال ارسال اطلاعات...", true);
                    progressDialog.setCancelable(true);
                    String strPhone = editTextPhone.getText().toString();
                    try {
                        // The call only enqueues the request, so the IOException caught here can
                        // come only from URL encoding.
                        GET_Register(editTextPhone.getText().toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(Login.this, "شماره همراه باید 11 رقم باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    void GET_Register(String str_phone) throws IOException {
        // A new client is built for each call, with 50-second connect, write and read timeouts; a
        // stalled server keeps the dialog up until one of them fails the call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
        // Plain GET with the number URL-encoded into the query: "09123456789" stays the same,
        // while a '+' would become "%2B".
        Request request = new Request.Builder()
                .addHeader("Content-Type","text/json;Charset=UTF-8")
                .url(Splash.url + "person/register?phone="+URLEncoder.encode(str_phone, "UTF-8"))
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so every
        // view or toast change goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Log.wtf("GET_Register_cancel",""+e);
                Login.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(Login.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because reading it may still block on
                // the network; only the finished string is passed to the UI thread.
                final String myResponse = response.body().string();
                try {
                    Login.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_Register",""+myResponse);
                            progressDialog.dismiss();
                            try {
                                try {
                                    GsonBuilder builder = new GsonBuilder();
                                    Gson mGson = builder.create();
                                    // An empty body makes Gson return null, so getError throws and
                                    // the inner catch shows the error toast.
                                    ExampleInputPhone posts = mGson.fromJson(myResponse, ExampleInputPhone.class);
                                    // Error code 0 is the only success; any other code shows the
                                    // toast and keeps the user on this screen.
                                    if (posts.getError() == 0) {
                                        // Saves the token, phone, type and exist_user, with
                                        // "active" set to "0" and "frist" set to "1"; commit
                                        // writes synchronously, so the values are stored before
                                        // the next screen starts.
                                        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putString("token", posts.getToken());
                                        edit.putString("active", "0");
                                        edit.putString("frist", "1");
                                        edit.putString("phone", str_phone);
                                        edit.putString("type", posts.getType());
                                        // String concatenation turns whatever getExistUser
                                        // returns, null included, into text.
                                        edit.putString("exist_user",""+posts.getExistUser());
                                        edit.commit();
                                        Intent intent = new Intent(Login.this, CheckNum.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(Login.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    Log.wtf("error1",""+e);
                                    Toast.makeText(Login.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Log.wtf("error_GET_Register",""+e);
                            }
                        }
                    });
                }catch (Exception e){

                }
            }
        });

    }

    /**
     * Second route for the same registration: doInBackground fetches into res off the UI thread,
     * and onPostExecute parses it and saves the session as the OkHttp callback does. It expects
     * progressDialog to be showing before execute is called.
     */
    public class get_data extends AsyncTask {
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            Log.wtf("resulte",res);
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson mGson = builder.create();
                ExampleInputPhone posts = mGson.fromJson(res, ExampleInputPhone.class);
                // Same success rule as the OkHttp path. A failed fetch leaves exception text in
                // res, which fails to parse and is only logged here, with no toast.
                if (posts.getError() == 0) {
                    sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("token", posts.getToken());
                    edit.putString("active", "0");
                    edit.putString("frist", "1");
                    edit.putString("phone", strPhone);
                    edit.putString("type", posts.getType());
                    edit.putString("exist_user",""+posts.getExistUser());
                    edit.commit();
                    Intent intent = new Intent(Login.this, CheckNum.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(Login.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Log.wtf("error1",""+e);
            }
        }



        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Both parts are empty strings, so the body written below is empty.
                String data = URLEncoder.encode("", "utf8") + URLEncoder.encode("", "utf8");
                URL link = new URL(Splash.url + "person/register?phone=" + URLEncoder.encode(editTextPhone.getText().toString(), "utf8"));
                URLConnection connect = link.openConnection();
                // setDoOutput(true) makes an HTTP connection send a request body, and that
                // switches its method from GET to POST.
                connect.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connect.getOutputStream());
                wr.write(data);
                wr.flush();
                // getInputStream sends the request and throws on an HTTP error status; the catch
                // below handles that.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a reply over several lines is joined into one
                    // line, and JSON still parses.
                    sb.append(line);
                }
                res = sb.toString();
            } catch (Exception e) {
                // The exception text takes the reply's place so onPostExecute has something to
                // log; parsing it then fails.
                res = e.toString();
            }
            // The return value is ignored, because the result travels through res.
            return "";
        }

        @Override
        protected void onCancelled() {
            // Closes the dialog on cancellation, since onPostExecute does not run for a cancelled
            // task.
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Object o) {
            progressDialog.dismiss();
            super.onCancelled(o);
        }
    }
}
