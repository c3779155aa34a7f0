/*
 * Shows one provider's details from the launching Intent's extras and lets the user rate or
 * comment on that provider. Text is filled in by installing(). Tapping the card opens ShowRate(),
 * and the comment button opens ShowComment(). Each dialog's submit builds a small JSON object and
 * encrypts it into a Base64 envelope keyed by characters 2–33 of the stored token. It then sends
 * the envelope to the server as a query parameter and reports the reply in a toast. The shared
 * fields progressDialog and EncryptProfile link each submit to its network callback.
 */
package com.zenlebex.karpaye;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailKarpaye extends AppCompatActivity {
    Typeface font1;
    /**
     * Filled once from the Intent extras in onCreate; strId becomes owner_id in both requests and
     * strAvatar is appended to Splash.urlImage for the picture.
     */
    String strId="",strName="",strCategory="",strPhone="",strDesc="",strAvatar="";
    Dialog dialogRate=null,dialogComment=null;
    SharedPreferences sp;
    /**
     * strToken is the raw token from the "token" preferences and both the Bearer credential and
     * the key source; EncryptProfile holds the last encrypted envelope built by sendData or
     * sendDataComment.
     */
    String strToken="",EncryptProfile="";
    /**
     * Created by a submit handler just before sending and dismissed on the UI thread by the
     * matching OkHttp callback.
     */
    ProgressDialog progressDialog=null;
    Button buttonComment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deatil_karpaye);
        Bundle ex=getIntent().getExtras();
        strId=ex.getString("id");
        strName=ex.getString("name");
        strCategory=ex.getString("cat");
        strPhone=ex.getString("phone");
        strDesc=ex.getString("desc");
        strAvatar=ex.getString("avatar");
        // Must run before the listener setup below, because installing() is what assigns
        // buttonComment. It also reads the str* fields, so the extras have to be loaded first.
        installing();
        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        // Defaults to "" when no token is stored, in which case the substring(2,34) in the send
        // methods throws StringIndexOutOfBoundsException.
        strToken=sp.getString("token" ,"");
        CardView cardView=(CardView)findViewById(R.id.cardView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRate();
            }
        });
        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowComment();
            }
        });

    }
    /**
     * Looks up the detail views, applies the bundled font, writes the extras into them and wires
     * the dial, back and toolbar actions. The font it loads is kept in font1 for the dialogs built
     * later.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textViewName=(TextView)findViewById(R.id.textView118);
        textViewName.setTypeface(font1);
        TextView textViewCategory=(TextView)findViewById(R.id.textView119);
        textViewCategory.setTypeface(font1);
        TextView textViewRate=(TextView)findViewById(R.id.textView120);
        textViewRate.setTypeface(font1);
        TextView textViewPhone=(TextView)findViewById(R.id.textView122);
        textViewPhone.setTypeface(font1);
        TextView textViewDesc=(TextView)findViewById(R.id.textView123);
        textViewDesc.setTypeface(font1);
        TextView textViewBack=(TextView)findViewById(R.id.textView124);
        textViewBack.setTypeface(font1);
        final TextView textView1=(TextView)findViewById(R.id.textView125);
        textView1.setTypeface(font1);
        buttonComment=(Button)findViewById(R.id.button22);
        buttonComment.setTypeface(font1);
        CircleImageView imageView=(CircleImageView)findViewById(R.id.circleImageView6);
        textViewName.setText(strName);
        textViewCategory.setText(strCategory);
        textViewPhone.setText(strPhone);
        textViewDesc.setText(strDesc);
        // Both the phone text and textView1 open the dialer prefilled with "tel:" plus the number.
        // ACTION_DIAL does not place the call itself, and any failure to start it is swallowed.
        textViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri number = Uri.parse("tel:" + strPhone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }catch (Exception e){

                }
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri number = Uri.parse("tel:" + strPhone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }catch (Exception e){

                }
            }
        });
        // Picasso shows the profileimage drawable while loading and also when the URL fails to
        // load.
        Picasso.with(this)
                .load(Splash.urlImage+strAvatar)
                .placeholder(R.drawable.profileimage)
                .error(R.drawable.profileimage)
                .into(imageView);

        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar12);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Builds a fresh untitled, transparent-background dialog on every tap, sized to the screen
     * width minus 100 px and centered. Its submit button sends the chosen star rating.
     */
    void ShowRate(){
        dialogRate = new Dialog(this);
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.setContentView(R.layout.show_rate);
        dialogRate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialogRate.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = (displayMetrics.heightPixels - 60);
        int width = displayMetrics.widthPixels;
        LinearLayout li=(LinearLayout)dialogRate.findViewById(R.id.li);
        li.getLayoutParams().width=width-100;
        TextView textView=(TextView)dialogRate.findViewById(R.id.textView210);
        textView.setTypeface(font1);
        final RatingBar ratingBar=(RatingBar)dialogRate.findViewById(R.id.ratingBar3);
        final Button buttonSubmit=(Button)dialogRate.findViewById(R.id.button24);
        buttonSubmit.setTypeface(font1);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating is turned into text and ".0" is stripped, so 4.0 becomes "4"
                // while 3.5 stays "3.5".
                String strScore=ratingBar.getRating()+"";
                strScore=strScore.replace(".0","");
                // The progress dialog is shown before sendData so the asynchronous callback always
                // has a dialog to dismiss.
                progressDialog = ProgressDialog.show(DetailKarpaye.this, "", "در حال ارسال اطلاعات..." , true);
                progressDialog.setCancelable(true);
                sendData(strScore);
                dialogRate.dismiss();
            }
        });
        dialogRate.getWindow().setAttributes(lp);
        dialogRate.setCanceledOnTouchOutside(true);
        dialogRate.setCancelable(true);
        dialogRate.show();
    }
    /**
     * Same dialog layout rules as ShowRate(), but it collects free text. An empty field only shows
     * a toast and keeps the dialog open.
     */
    void ShowComment(){
        dialogComment = new Dialog(this);
        dialogComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogComment.setContentView(R.layout.show_comment);
        dialogComment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialogComment.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = (displayMetrics.heightPixels - 60);
        int width = displayMetrics.widthPixels;
        LinearLayout li=(LinearLayout)dialogComment.findViewById(R.id.li);
        li.getLayoutParams().width=width-100;
        final EditText editText=(EditText)dialogComment.findViewById(R.id.editText10);
        editText.setTypeface(font1);
        final Button buttonSubmit=(Button)dialogComment.findViewById(R.id.button23);
        buttonSubmit.setTypeface(font1);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText.getText().toString().length() >0) {
                    progressDialog = ProgressDialog.show(DetailKarpaye.this, "", "در حال ارسال اطلاعات...", true);
                    progressDialog.setCancelable(true);
                    sendDataComment(editText.getText().toString());
                    dialogComment.dismiss();
                }else {
                    Toast.makeText(DetailKarpaye.this,"پیام خود را وارد نمایید",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogComment.getWindow().setAttributes(lp);
        dialogComment.setCanceledOnTouchOutside(true);
        dialogComment.setCancelable(true);
        dialogComment.show();
    }
    /**
     * Encrypts {"owner_id": strId, "rate": rate} into EncryptProfile, then starts the asynchronous
     * request. The call returns before the server answers.
     */
    void sendData(String rate){
        JSONObject obj=new JSONObject();
        try {
            obj.put("owner_id",strId);
            obj.put("rate",rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.wtf("jsonCreate",""+obj);
        // the encryption key is a slice of the stored token
        String key=strToken.substring(2,34);
        try {
            // With an ASCII token the 32-character slice gives 32 key bytes, so AES-256 is used.
            // If encrypt throws, EncryptProfile keeps its previous value (initially ""), and that
            // value is what gets sent.
            EncryptProfile=AesEncryptDecrypt.encrypt(key.getBytes(), ""+obj);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error",""+e);
        }
        // The envelope is Base64 with DEFAULT flags, which inserts line breaks. Removing them
        // leaves one continuous string for the query parameter.
        EncryptProfile=EncryptProfile.replace(" ","");
        EncryptProfile=EncryptProfile.replace("\n","");
        Log.wtf("result_Encrypt",EncryptProfile);
        // Round-trips the envelope through decrypt_data only to log the result; the outcome does
        // not affect what is sent.
        Log.wtf("decrypt_data", decrypt_data(EncryptProfile));
        try {
            POST_SendScore(EncryptProfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pipeline as sendData, but the JSON carries "description" with the comment text and goes
     * to the comment endpoint.
     */
    void sendDataComment(String str){
        JSONObject obj=new JSONObject();
        try {
            obj.put("owner_id",strId);
            obj.put("description",str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.wtf("jsonCreate",""+obj);
        // the encryption key is a slice of the stored token
        String key=strToken.substring(2,34);
        try {
            EncryptProfile=AesEncryptDecrypt.encrypt(key.getBytes(), ""+obj);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error",""+e);
        }
        EncryptProfile=EncryptProfile.replace(" ","");
        EncryptProfile=EncryptProfile.replace("\n","");
        Log.wtf("result_Encrypt",EncryptProfile);
        Log.wtf("decrypt_data", decrypt_data(EncryptProfile));
        try {
            POST_SendComment(EncryptProfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //JsonDecode------------------------------------------------------------------------------------------
    String iv="",mac="",value="";
    /**
     * Reverses the envelope format. It Base64-decodes the outer layer and parses the JSON into iv,
     * mac and value, storing them in the fields above. It then hands them with the same
     * token-derived key to CheckNum.AesEncryptDecrypt.decrypt. Any exception is logged and "" is
     * returned.
     */
    String decrypt_data(String data){
        String str="";
        try{
            String input_data=new String(Base64.decode(data.getBytes("UTF-8"),Base64.DEFAULT));
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);
            iv=posts.getIv();
            mac=posts.getMac();
            value=posts.getValue();
            String key=strToken.substring(2,34);
            str=CheckNum.AesEncryptDecrypt.decrypt(key.getBytes(),iv,value,mac);
        }catch (Exception e){
            e.printStackTrace();
            Log.wtf("error_decrypt_data",""+e);
        }
        return str;
    }
    //AesEncryption------------------------------------------------------------------------------------------
    public static class AesEncryptDecrypt {
        /**
         * Produces the envelope that the server receives. The plaintext is encrypted with AES-CBC
         * under a fresh IV, and an HMAC-SHA256 is computed with the same key bytes. The IV,
         * ciphertext and hex MAC are put into a JSON object, and the whole JSON is Base64-encoded
         * again.
         */
        public static String encrypt(byte[] key_value, String plaintext) throws Exception {

            Key key = new SecretKeySpec(key_value, "AES");
            String serialize_json = plaintext;
            byte[] serialize_json_bit = serialize_json.getBytes("UTF-8");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher provider generates a random 16-byte IV, which getIV()
            // returns on the next line.
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = c.getIV();
            String encryptedData = Base64.encodeToString(c.doFinal(serialize_json_bit), Base64.NO_WRAP);
            SecretKey macKey = new SecretKeySpec(key_value, "HmacSHA256");
            Mac mac256 = Mac.getInstance("HmacSHA256");
            mac256.init(macKey);
            // The MAC input is the Base64 text of the IV followed by the Base64 ciphertext text,
            // so the receiver must hash the same text forms, not the raw bytes.
            mac256.update(Base64.encode(iv, Base64.NO_WRAP));
            byte[] byt_mac = mac256.doFinal(encryptedData.getBytes("UTF-8"));
            // 32 HMAC bytes become a 64-character lowercase hex string.
            String mac = new String(Hex.encodeHex(byt_mac));
            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), encryptedData, mac);
            Gson gson = new Gson();
            String serializedAesData = gson.toJson(aesData);
            String[] noise = {
                    Base64.encodeToString(serializedAesData.getBytes("UTF-8"), Base64.DEFAULT) ,
                    macKey + "" ,
                    iv + ""
            };

//for send to server data from object
            String envelope = Base64.encodeToString(serializedAesData.getBytes("UTF-8"), Base64.DEFAULT);

            // Only the Base64 of the serialized AesEncryptionData JSON is returned; the noise
            // array above is not part of the result.
            return envelope;
        }

        //***************************************   A E S     D E      C R Y P T I O N     ******************************************************************

        public static String decrypt(byte[] key_value, String iv, String value, String mac) throws
                Exception {


            Key key = new SecretKeySpec(key_value, "AES");
            byte[] iv_byte = Base64.decode(iv.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] value_byte = Base64.decode(value.getBytes("UTF-8"), Base64.DEFAULT);
            SecretKey macKey_dec = new SecretKeySpec(key_value, "HmacSHA256");
            Mac mac256_dec = Mac.getInstance("HmacSHA256");
            mac256_dec.init(macKey_dec);
            // Recomputes the HMAC over the iv text and then the value text, mirroring the order
            // used in encrypt().
            mac256_dec.update(iv.getBytes("UTF-8"));
            byte[] calcHmacSha256 = mac256_dec.doFinal(value.getBytes("UTF-8"));
            byte[] orignialHmac = Hex.decodeHex(mac.toCharArray());
            // A mismatch does not throw; it returns the literal text "MAC mismatch", which callers
            // receive as if it were plaintext.
            if (!Arrays.equals(calcHmacSha256, orignialHmac)) {
                return "MAC mismatch";
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv_byte));
            // A wrong key or a corrupted ciphertext makes doFinal throw here, and the exception
            // propagates to the caller.
            byte[] decorded_bytes = c.doFinal(value_byte);
            int decorded_str_bit;
            for (decorded_str_bit = 0; decorded_str_bit < decorded_bytes.length - 4; decorded_str_bit++) {
                if (decorded_bytes[decorded_str_bit] == '"') {
                    break;
                }
            }
            // Converts the decrypted bytes with the platform default charset; on Android that is
            // UTF-8.
            String decorded_str = new String(decorded_bytes);

            return decorded_str;
        }

    }

    //POST_SEND_SCORE-------------------------------------------------------------------------------------------
    void POST_SendScore(String strEncryptData) throws IOException {
        OkHttpClient client=new OkHttpClient();
        // The builder is given no body, so OkHttp issues a GET. The encrypted envelope travels
        // inside the URL as the data parameter, and the raw token is sent as a Bearer header.
        Request request=new Request.Builder()
                .addHeader("Content-Type","text/json;Charset=UTF-8")
                .addHeader("Authorization","Bearer "+ strToken)
                .url(Splash.url + "person/createRate?data="+strEncryptData)
                .build();
        // enqueue runs the call on OkHttp's worker thread, so every dialog or toast change is
        // posted back with runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                DetailKarpaye.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DetailKarpaye.this,"متاسفانه خطایی رخ داده",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread, because reading it inside the UI
                // Runnable would do network I/O on the main thread.
                final String myResponse = response.body().string();
                try
                {
                    DetailKarpaye.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("data",myResponse);
                            progressDialog.dismiss();
                            // Any non-2xx status shows the generic error toast; a 2xx status shows
                            // the confirmation, whatever the body says.
                            if (response.isSuccessful())
                                Toast.makeText(DetailKarpaye.this,"امتیاز شما ثبت گردید!",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(DetailKarpaye.this,"متاسفانه خطایی رخ داده",Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception ignored){
                }
            }
        });
    }
    /**
     * Identical request and callback flow to POST_SendScore, aimed at the comment endpoint with
     * its own confirmation message.
     */
    void POST_SendComment(String strEncryptData) throws IOException {
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .addHeader("Content-Type","text/json;Charset=UTF-8")
                .addHeader("Authorization","Bearer "+ strToken)
                .url(Splash.url + "person/createComment?data="+strEncryptData)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                DetailKarpaye.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DetailKarpaye.this,"متاسفانه خطایی رخ داده",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponse = response.body().string();
                try
                {
                    DetailKarpaye.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("data",myResponse);
                            progressDialog.dismiss();
                            if (response.isSuccessful())
                                Toast.makeText(DetailKarpaye.this,"با تشکر دیدگاه شما ثبت گردید!",Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(DetailKarpaye.this,"متاسفانه خطایی رخ داده",Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception ignored){
                }
            }
        });
    }
}
