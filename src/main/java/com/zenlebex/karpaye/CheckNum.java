/*
 * Checks a 4-digit code for the phone saved in the "token" preferences. On start it loads the
 * saved token and phone and runs a 180-second countdown; once that ends, the resend button
 * requests a new token for that phone. Submitting wraps the code in JSON and encrypts it with
 * AES-CBC plus an HMAC-SHA256 tag, keyed by characters 2 to 33 of the token, then sends it as a
 * query parameter. The encrypted reply is decrypted the same way and, on success, marks the
 * account active and opens a screen chosen from the stored user type. strToken is shared state:
 * GET_Token replaces it, which changes the key the next submit uses.
 */
package com.zenlebex.karpaye;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleRegister;
import com.zenlebex.karpaye.Example.ExampleToast;

import java.io.IOException;
import java.security.Key;
import java.util.Arrays;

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

public class CheckNum extends AppCompatActivity {

    TextView textViewTime,textViewOtherNum;
    EditText editTextCode;
    Button buttonSubmit,buttonTry;
    SharedPreferences sp;

    Typeface font1;

    /**
     * Countdown length in milliseconds: 1000 * 60 * 3 = 180000, which is 180 seconds. counter_down
     * lowers it by 1000 per tick and stops at 0.
     */
    int num=1000 * 60 * 3;
    /**
     * Set only when the countdown reaches 0, and it gates the resend button. Nothing in this class
     * clears it again, so after the first expiry every resend click goes through.
     */
    boolean f_trySendCode=false;
    /**
     * iv, mac and value are overwritten by every decrypt_data call. Encrypt holds the last
     * encrypted payload and is what GET_ValidationCode puts in its URL.
     */
    String iv="",mac="",value="",strToken="",strPhone="",Encrypt="",str_num_verification="";
    /**
     * Created on the first valid submit. The validation callbacks dismiss it, and they only run
     * after a submit has created it.
     */
    ProgressDialog progressDialog= null;
    /**
     * Created while the activity is constructed, so it posts to the main thread, where the
     * countdown runnable can update views.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_num);
        // installing must run before OnClick and counter_down, because both use the view fields it
        // fills; run earlier, they would dereference null fields.
        installing();
        OnClick();
        counter_down();

        // Token and phone are read after the countdown starts, which is harmless because the
        // countdown never uses them, and both are loaded before any click can happen. Missing keys
        // give empty strings.
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");
        strPhone = sp.getString("phone", "");

    }
    void installing()
    {
        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");

        textViewTime=(TextView)findViewById(R.id.textView47);
        textViewTime.setTypeface(font1);
        textViewOtherNum=(TextView)findViewById(R.id.textView48);
        textViewOtherNum.setTypeface(font1);
        TextView textViewPhone=(TextView)findViewById(R.id.textView95);
        textViewPhone.setTypeface(font1);
        editTextCode=(EditText)findViewById(R.id.editText4);
        editTextCode.setTypeface(font1);
        buttonSubmit=(Button)findViewById(R.id.button6);
        buttonSubmit.setTypeface(font1);
        buttonTry=(Button)findViewById(R.id.button7);
        buttonTry.setTypeface(font1);


        String mystring=new String("شماره را اشتباه وارد کردید ؟ ورود با یک شماره دیگر");
        SpannableString content = new SpannableString(mystring);
        // The span runs from 0 to the full length, so the whole prompt is underlined like a link;
        // its click handler is set in OnClick.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewOtherNum.setText(content);


    }
    void OnClick()
    {


          buttonSubmit.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View view)
              {
                  // The length is checked before Persian digits are converted. Each Persian digit
                  // is one char, so four Persian or four ASCII digits both pass, and so does any
                  // other 4-char text.
                  if(editTextCode.getText().toString().length()==4)
                  {
                      progressDialog = ProgressDialog.show(CheckNum.this, "", "در حال ارسال اطلاعات...", true);
                      // Cancelable lets the user close the dialog with back while the request is
                      // still pending; the callbacks still run and call dismiss on it.
                      progressDialog.setCancelable(true);

                      sendValidationCode();

                  }
                   else
                   {

                       Toast.makeText(CheckNum.this, "کد اعتبار سنجی 4 رقمی را وارد نمایید.",
                               Toast.LENGTH_SHORT).show();

                   }
              }
          });

        buttonTry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Before the countdown ends, a resend is refused with a toast. Afterwards a new
                // token is requested for the stored phone, and the confirmation toast appears
                // before the request completes, whatever its outcome.
                if(f_trySendCode)
                {
                    Toast.makeText(CheckNum.this, "کد اعتبار سنجی مجددا ارسال شد.",
                            Toast.LENGTH_SHORT).show();

                    try
                    {
                        GET_Token(strPhone);

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                 {
                     Toast.makeText(CheckNum.this, "تا پایان زمان برای ارسال کد صبور باشید.",
                             Toast.LENGTH_SHORT).show();

                 }


            }
        });

        textViewOtherNum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {


                // Opens Login and finishes this screen so it leaves the back stack, letting the
                // user start over with another number.
                Intent i = new Intent(CheckNum.this,Login.class);
                startActivity(i);
                finish();

            }
        });


    }



    void counter_down()
    {
        // The first tick is posted at once, and each tick shows num/1000 seconds, then reposts
        // itself after 1000 ms. Ticks show 180, 179, …, 1; the tick that finds num at 0 sets
        // f_trySendCode, shows the final text and stops, about 180 seconds after start.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                int seconds = (num / 1000);
                int minutes = ((num / (1000*60)) % 60);

                textViewTime.setText("اگر کد4 رقمی تا " + seconds   + " ثانیه دیگر برای شما ارسال نشد گزینه ارسال مجدد پیامک را انتخاب کنید ");

                if(num==0)
                {
                    try
                    {
                        f_trySendCode=true;

                        textViewTime.setText("حداکثر تا  00  ثانیه دیگر یک کد چهار رقمی بـرای شـما پیامک میشود کد ارسالی را در کادر بالا وارد کنید ");

                        // The return without a new postDelayed is what ends the loop;
                        // removeCallbacks only clears a copy that may already be queued.
                        handler.removeCallbacks(this);
                        return;

                    }
                    catch (Exception e)
                    {

                    }
                }

                // 180000 is a multiple of 1000, so num lands exactly on 0. A start value that is
                // not a multiple would step past 0 and the loop would never stop.
                num=num-1000;

                handler.postDelayed(this, 1000);
            }
        });
    }
    void sendValidationCode()
    {
        // convert Persian digits to ASCII digits
        String strInput = editTextCode.getText().toString().
             replace("۱","1").
             replace("۲","2").replace("۳","3").replace("۴","4").replace("۵","5").
             replace("۶","6").replace("۷","7").replace("۸","8").replace("۹","9").
             replace("۰","0");


        // For input 1234 the payload is {"activation_code":"1234"}.
        JSONObject jsonCreate = new JSONObject();

        try
        {
            jsonCreate.put("activation_code", strInput);

        }
         catch (JSONException e)
         {
            e.printStackTrace();
         }
        Log.wtf("jsonCreate","" + jsonCreate);

        // the encryption key is a slice of the stored token
        String key=strToken.substring(2,34);




        // The key is 32 chars of the token, so 32 bytes when ASCII, which selects AES-256. A token
        // shorter than 34 chars makes the substring above throw outside any try. A key that is not
        // 16, 24 or 32 bytes fails here instead: the error is logged and Encrypt keeps its
        // previous value.
        try
        {
          AesEncryptDecrypt aesEncryptDecrypt = new AesEncryptDecrypt();

          Encrypt= aesEncryptDecrypt.encrypt(key.getBytes(), "" + jsonCreate);

        }
         catch(Exception e)
        {
            e.printStackTrace();
            Log.wtf("error","" + e);
        }

        // encrypt returns Base64.DEFAULT output, which has line breaks and a trailing newline;
        // removing them leaves a single-line value for the query string.
        Encrypt=Encrypt.replace(" ","");
        Encrypt=Encrypt.replace("\n","");

        Log.wtf("result_Encrypt",Encrypt);

        // Decrypts the new payload again only so the round trip can be logged; this also
        // overwrites the iv, mac and value fields.
        String decrypt_data=decrypt_data(Encrypt);

        Log.wtf("decrypt_data",decrypt_data);

        try
        {

            // The request runs asynchronously, and the progress dialog stays up until a callback
            // dismisses it.
            GET_ValidationCode(Encrypt);


        }
        catch (IOException e)
        {
            e.printStackTrace();
        }




     }
    String decrypt_data(String data)
    {
        String result_decrypt_data="";

        try
        {

            // The input is Base64 of a JSON object with iv, mac and value members, the shape
            // encrypt produces. The decoded bytes become a String in the platform default charset.
            String input_data =new String(Base64.decode(data.getBytes("UTF-8"),Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class) ;

            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // Uses the same key slice as sendValidationCode, so a reply can be read only with the
            // token currently in strToken.
            String key=strToken.substring(2,34);

            AesEncryptDecrypt aesEncryptDecrypt = new AesEncryptDecrypt();
            result_decrypt_data= aesEncryptDecrypt.decrypt(key.getBytes(), iv,value, mac);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.wtf("error_decrypt_data","" + e);
        }


        // Any failure, such as bad Base64, bad JSON, a short token or bad padding, is logged and
        // gives an empty string instead of an exception.
        return result_decrypt_data;
    }
    void GET_ValidationCode(String str_encript) throws IOException
    {
        String url0 = Splash.url + "person/login?data="+Encrypt;

        OkHttpClient client = new OkHttpClient();

        // The token is sent as a Bearer header as well as being used to key the payload.
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + strToken).url(url0).build();

        // enqueue runs the call off the main thread, and both callbacks run on an OkHttp worker
        // thread, so every dialog and view change is posted back with runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                call.cancel();
                CheckNum.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        Toast.makeText(CheckNum.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                // The body is read on the worker thread. It is kept in a one-element array so the
                // UI runnable can replace it with the decrypted text while the captured variable
                // stays final.
                final String[] myResponse = {response.body().string()};

                try
                {
                    CheckNum.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            Log.wtf("GET_ValidationCode", myResponse[0]);

                            // A reply that fails to decrypt becomes an empty string, and one with
                            // a wrong MAC becomes the mismatch text; either one goes on to the
                            // JSON parse below.
                            myResponse[0] =decrypt_data(myResponse[0]);

                            Log.wtf("GET_ValidationCode", myResponse[0]);

                            progressDialog.dismiss();

                            try
                            {

                              try
                              {

                                  GsonBuilder builder = new GsonBuilder();
                                  Gson mGson = builder.create();
                                  ExampleToast posts = mGson.fromJson(myResponse[0], ExampleToast.class);

                                  // An error of 0 means the code was accepted; any other value
                                  // shows the server's msg text.
                                  if((posts.getError())==0)
                                  {

                                      sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                      SharedPreferences.Editor edit = sp.edit();
                                      edit.putString("active", "1");
                                      edit.putString("frist", "1");
                                      // commit writes synchronously, so the flags are stored
                                      // before the next activity starts.
                                      edit.commit();



                                      String strType = sp.getString("type", "");
                                      String strExist = sp.getString("exist_user", "");

                                      // Routing: a type that is empty or "null" opens ChoseUser
                                      // when exist_user is empty or "0", and MainActivityUser when
                                      // it is "1". Type "1" or "2" opens MainActivityExpert. Any
                                      // other combination starts nothing and leaves this screen
                                      // open.
                                      if(strType.isEmpty())
                                      {
                                          if(strExist.isEmpty())
                                          {
                                              startActivity(new Intent(CheckNum.this, ChoseUser.class));
                                              finish();
                                          }
                                          else if(strExist.equals("0"))
                                          {
                                              startActivity(new Intent(CheckNum.this, ChoseUser.class));
                                              finish();
                                          }
                                          else if(strExist.equals("1"))
                                          {
                                              startActivity(new Intent(CheckNum.this, MainActivityUser.class));
                                              finish();
                                          }


                                      }
                                      else if(strType.equals("null"))
                                      {
                                          if(strExist.isEmpty())
                                          {
                                              startActivity(new Intent(CheckNum.this, ChoseUser.class));
                                              finish();
                                          }
                                          else if(strExist.equals("0"))
                                          {
                                              startActivity(new Intent(CheckNum.this, ChoseUser.class));
                                              finish();
                                          }
                                          else if(strExist.equals("1"))
                                          {
                                              startActivity(new Intent(CheckNum.this, MainActivityUser.class));
                                              finish();
                                          }
                                      }
                                      else if(strType.equals("1"))
                                      {
                                          startActivity(new Intent(CheckNum.this, MainActivityExpert.class));
                                          finish();
                                      }
                                      else if(strType.equals("2"))
                                      {
                                          startActivity(new Intent(CheckNum.this, MainActivityExpert.class));
                                          finish();
                                      }


                                  }
                                  else
                                  {

                                      Toast.makeText(CheckNum.this, posts.getMsg(),
                                          Toast.LENGTH_SHORT).show();
                                  }

                              }
                                catch (Exception e)
                                {
                                   // Catches a null or unparsable reply; Gson returns null for the
                                   // empty string a failed decrypt gives, so posts.getError throws
                                   // here.
                                   Log.wtf("error_GET_ValidationCode1","" + e);
                                   Toast.makeText(CheckNum.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                                    }
                                    }
                                        catch (Exception e)
                                        {
                                        Log.wtf("error_GET_ValidationCode2","" + e);
                                         }
                                    }
                                });
                    }
                    catch (Exception e)
                    {

                    }
              }
        });
    }

    void GET_Token(String str_phone) throws IOException
    {
        // The phone goes into the query string unencoded. No Authorization header is sent, because
        // this call fetches a new token.
        String url0 = Splash.url + "getToken?phone=" + str_phone;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().addHeader("Content-Type", "text/json;Charset=UTF-8").url(url0).build();

        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // A failed token request is dropped without a message, and strToken keeps its old
                // value.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                final String myResponse = response.body().string();

                try
                {
                    CheckNum.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            boolean f_token = false;

                            // a plain token is not valid JSON, so a parse failure means a token was received
                            try
                            {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleRegister posts = mGson.fromJson(myResponse, ExampleRegister.class);
                                // A JSON reply with error 2 leaves f_token false and shows
                                // nothing; any other parsed error value shows its msg.
                                if ((posts.getError()) == 2)
                                {

                                    f_token = false;
                                } else
                                {

                                    Toast.makeText(CheckNum.this, posts.getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception e)
                            {
                                f_token = true;
                            }

                            if (f_token)
                            {

                                try
                                {

                                    sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    // The raw reply body becomes the token, and active goes back
                                    // to 0. Updating strToken as well makes the next submit use
                                    // the new key without rereading preferences.
                                    edit.putString("token", myResponse);
                                    edit.putString("phone", str_phone);
                                    edit.putString("active", "0");
                                    edit.commit();
                                    strToken = myResponse;

                                }catch (Exception e)
                                {
                                    Log.wtf("error_GET_Token","" + e);
                                }
                            }

                        }
                    });
                }
                catch (Exception e)
                {

                }
            }
        });
    }
    /**
     * Static helpers that use one byte array as both the AES key and the HMAC-SHA256 key.
     * encrypt's output is the Base64 package that decrypt_data unpacks before it calls decrypt.
     */
    public static class AesEncryptDecrypt
    {

        public static String encrypt(byte[] keyValue, String plaintext) throws Exception
        {
            String serializedPlaintext=plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            Key key = new SecretKeySpec(keyValue, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is given, so the provider picks a random one, which is read back with getIV;
            // the same input therefore encrypts differently on each call.
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = c.getIV();

            String encryptedData = Base64.encodeToString(c.doFinal(plaintextBytes),Base64.NO_WRAP);

            String packageJson = encryptedData;
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256;
            hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // The MAC covers the Base64 text of the IV followed by the Base64 ciphertext, both as
            // UTF-8. decrypt feeds the same two strings in the same order, so a package from
            // encrypt verifies. The 32-byte tag becomes 64 hex chars.
            hmacSha256.update(Base64.encode(iv,Base64.NO_WRAP));
            byte[] calcMac_= hmacSha256.doFinal(packageJson.getBytes("UTF-8"));
            String calcMac=new String(Hex.encodeHex(calcMac_));


            // The IV, ciphertext and MAC are stored as Base64, Base64 and hex text, and Gson
            // serializes this object's fields to JSON.
            AesEncryptionData aes = new AesEncryptionData(Base64.encodeToString(iv,Base64.NO_WRAP), encryptedData, calcMac);

            String packageJsonJson= new Gson().toJson(aes);

            String[] ss={Base64.encodeToString(packageJsonJson.getBytes("UTF-8"),Base64.DEFAULT),macKey + "",iv + ""};

            // DEFAULT inserts line breaks, which sendValidationCode strips before building the
            // URL.
            return Base64.encodeToString(packageJsonJson.getBytes("UTF-8"),Base64.DEFAULT);
        }

        public static String decrypt(byte[] keyValue, String ivValue,String encryptedData, String macValue) throws Exception
        {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"),Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"),Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");

            Mac hmacSha256;
            hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            // ivValue is hashed as the received Base64 text, not decoded, which matches encrypt
            // hashing the Base64 form of its IV.
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calcMac= hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            byte[] mac = Hex.decodeHex(macValue.toCharArray());

            boolean isMacCorrect = Arrays.equals(calcMac, mac);

            // On a mismatch this text is returned instead of an exception, so callers receive it
            // in place of plaintext; decryption runs only when the tags match.
            if (!isMacCorrect)
                return "MAC mismatch";

            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");

            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            // A wrong key or damaged ciphertext makes doFinal throw, and decrypt_data catches it.
            byte[] decValue = c.doFinal(decodedValue);

            int firstQuoteIndex = 0;

            for ( ; firstQuoteIndex < decValue.length - 4; ++firstQuoteIndex)
            {
                if (decValue[firstQuoteIndex] == '"')
                    break;
            }

            // All decrypted bytes are returned, decoded with the platform default charset.
            return new String(decValue);
        }

    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onDestroy()
    {
        // Removes the pending countdown tick so it cannot run after the activity is destroyed and
        // touch its views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onBackPressed()
    {

        // Back always opens Login and finishes this screen, instead of returning to whatever
        // activity was below it.
        Intent i = new Intent(CheckNum.this,Login.class);
        startActivity(i);
        finish();

    }

}
