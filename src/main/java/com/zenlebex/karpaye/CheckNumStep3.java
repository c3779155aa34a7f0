/*
 * Lets the user pick categories from the Splash category list, up to a limit the server sets. The
 * user can also toggle switchCompatExpert, pay for the default package in the browser, and then
 * send the choice to the server encrypted. onCreate loads the token, wires the views and enqueues
 * two requests. The package reply sets intNumOfCategory and unlocks the submit button and the
 * switch, and the profile reply supplies the unique code used in the payment link.
 * intNumOfCategory is the shared count of free slots, and picking, deleting and the switch all
 * adjust it. Server replies are Base64 JSON envelopes that decrypt_data opens with a key cut from
 * the token; after the buy button clears f_frist, each onResume rechecks the profile and, on type
 * "1", sends the choice again through sendData.
 */
package com.zenlebex.karpaye;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlebex.karpaye.Example.ExampleProfile;
import com.zenlebex.karpaye.Example.ExampleToast;
import com.zenlebex.karpaye.Example.Packeges.ExamplePackeges;
import com.zenlebex.karpaye.Example.Profile.ExampleProfileCategory;

import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for this screen in instance fields, so the network callbacks, the adapter and
 * the listeners all read and write the same lists and counters.
 */
public class CheckNumStep3 extends AppCompatActivity {
    /**
     * Loaded once in installing and applied to the screen's views and to both dialogs; the grid
     * items load a different font in ViewHolder.
     */
    Typeface font1;
    TextView textViewStep,textViewTitle,textViewLaw;
    AutoCompleteTextView completeTextView;
    Button buttonSubmit;
    SwitchCompat switchCompatExpert;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Shared by ShowPayment and ShowPopUp, so each call replaces it; the buy listener dismisses
     * whatever dialog this field holds at the moment of the click.
     */
    Dialog diPayment = null;
    /**
     * Opened on the "token" preferences file, which holds the token and, after a confirmed
     * payment, the account type.
     */
    SharedPreferences sp;

    /**
     * iv, mac and value are overwritten by every decrypt_data call with the fields of the last
     * envelope it parsed.
     */
    String iv="";
    String mac="";
    String value="";
    /**
     * Used both as the bearer token and as key material: characters 2 to 33 form the AES and HMAC
     * key, so the stored token must be at least 34 characters long for substring(2,34) to succeed.
     */
    String strToken="";
    /**
     * Filled by sendData with the Base64 envelope after line breaks are stripped; if encryption
     * throws, it keeps its previous value, which is "" on the first call.
     */
    String EncryptProfile="";

    /**
     * These six lists are parallel: index i of each describes the same package, they hold only
     * packages whose default is "1", and the rest of the class reads only index 0.
     */
    ArrayList<Integer> arrPackegId=new ArrayList<>();
    ArrayList<String > arrPackegPrice=new ArrayList<>();
    ArrayList<String > arrPackegName=new ArrayList<>();
    ArrayList<String > arrPackegDesc=new ArrayList<>();
    ArrayList<String > arrPackegDefult=new ArrayList<>();
    ArrayList<Integer > arrPackegNumberCategory=new ArrayList<>();
    /**
     * Parallel to arrCategorySelectListName: each add and each delete_item touches both lists at
     * the same index, so an id always sits beside its name.
     */
    ArrayList<String > arrCategorySelectListId=new ArrayList<>();
    ArrayList<String > arrCategorySelectListName=new ArrayList<>();
    /**
     * Created only after a payment is confirmed in GET_profile_after_payment, and dismissed when
     * the update reply arrives; it stays null until then.
     */
    ProgressDialog progressDialog=null;
    /**
     * Stays "" until the GET_profile reply is parsed, so a payment link built before that reply
     * carries an empty token parameter.
     */
    String strUniqueCode="";
    /**
     * Starts true and becomes false only when the buy button is tapped; onResume then runs the
     * post-payment profile check on every later resume, because nothing sets it back.
     */
    boolean f_frist=true;

    /**
     * Free category slots. It starts at 0 and the package reply sets it to the first default
     * package's numberCategory. Each pick and switching on take one slot, and each delete and
     * switching off give one back. Example: a limit of 3 with two picks leaves 1, and turning the
     * switch on then leaves 0.
     */
    int intNumOfCategory=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_num_step3);
        // The token must be read before the requests below, because both build their Authorization
        // header from strToken and decrypt_data cuts its key from it.
        sp= getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");

        // installing must run before OnClick, since OnClick attaches listeners to the views that
        // installing looks up.
        installing();
        OnClick();
        // Both calls only enqueue their requests and return at once; the replies run later on the
        // UI thread, in either order.
        try {
            GET_Packege();
            GET_profile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Suggestions come straight from Splash.arrCategoryName. A chosen suggestion is matched
        // back by its text to an index, and the id is read from Splash.arrCategoryId at the same
        // index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Splash.arrCategoryName);
        completeTextView.setAdapter(adapter);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The view's text after the click is the chosen suggestion, which is why it is
                // compared against the full name list rather than read from position i of the
                // filtered list.
                String ss=completeTextView.getText().toString();
                // The first pick is added without checking intNumOfCategory; only later picks are
                // checked against the remaining slot count.
                if(arrCategorySelectListName.size()==0){
                    for(int j=0;j<Splash.arrCategoryName.size();j++){
                        if(ss.equals(Splash.arrCategoryName.get(j))){
                            arrCategorySelectListId.add(""+Splash.arrCategoryId.get(j));
                            arrCategorySelectListName.add(Splash.arrCategoryName.get(j));
                            intNumOfCategory--;
                            break;
                        }
                    }
                }else {
                    // ff turns true when the name is already selected; a duplicate pick adds
                    // nothing and leaves the counter as it is, and only the text is cleared.
                    boolean ff=false;
                    int j=0;
                    for(j=0;j<arrCategorySelectListName.size();j++) {
                        if (ss.equals(arrCategorySelectListName.get(j))) {
                            ff=true;
                            break;
                        }
                    }
                    if(!ff) {
                        // With no free slots left, a fixed message is shown and nothing is added.
                        if(intNumOfCategory==0){
                            Toast.makeText(CheckNumStep3.this, "\u062a\u0639\u062f\u0627\u062f \u0645\u0647\u0627\u0631\u062a\u0647\u0627\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0634\u0645\u0627 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                        }else {
                            // The loop stops at the first equal name, so if two categories share a
                            // name, the id of the earlier one is taken.
                            for (j = 0; j < Splash.arrCategoryName.size(); j++) {
                                if (ss.equals(Splash.arrCategoryName.get(j))) {
                                    arrCategorySelectListId.add("" + Splash.arrCategoryId.get(j));
                                    arrCategorySelectListName.add(Splash.arrCategoryName.get(j));
                                    intNumOfCategory--;
                                    break;
                                }
                            }
                        }
                    }
                }
                completeTextView.setText("");
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(completeTextView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                completeTextView.setText("");
                // The layout manager and adapter are rebuilt after every pick, which binds the
                // current list again in a grid of three columns.
                mLayoutManager = new GridLayoutManager(CheckNumStep3.this,3);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mAdapter = new MyAdapter(CheckNumStep3.this, arrCategorySelectListName);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setNestedScrollingEnabled(false);
                mRecyclerView.setVisibility(View.VISIBLE);

                // The title is rewritten with the current free slot count, so it falls by one
                // after each successful add.
                textViewTitle.setText(" \u0645\u0647\u0627\u0631\u062a \u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f \u060c \u062d\u062f\u0627\u06a9\u062b\u0631 "+intNumOfCategory+" \u0645\u0648\u0631\u062f ");
            }
        });

    }
    /**
     * Looks up every view, applies font1, attaches the Latin-letter watcher to the search box and
     * underlines the link text.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(),  "fonts/IRANSansMobileFaNum.ttf");
        textViewStep=findViewById(R.id.textView54);
        textViewStep.setTypeface(font1);
        textViewTitle=findViewById(R.id.textView59);
        textViewTitle.setTypeface(font1);
        textViewLaw=findViewById(R.id.textView99);
        textViewLaw.setTypeface(font1);
        TextView textView=findViewById(R.id.textView98);
        textView.setTypeface(font1);
        completeTextView=findViewById(R.id.autoCompleteTextView);
        completeTextView.setTypeface(font1);
        completeTextView.addTextChangedListener(watch_completeTextView);
        buttonSubmit=findViewById(R.id.button9);
        buttonSubmit.setTypeface(font1);
        switchCompatExpert=findViewById(R.id.switch3);
        switchCompatExpert.setTypeface(font1);
        // Both read the default package, so they wait for the package reply.
        buttonSubmit.setEnabled(false);
        switchCompatExpert.setEnabled(false);
        mRecyclerView=findViewById(R.id.rcycle);

        // The UnderlineSpan covers the whole string, from 0 to its length, so the full text shows
        // as a link.
        String mystring=new String("\u0645\u0637\u0627\u0644\u0639\u0647 \u0642\u0648\u0627\u0646\u06cc\u0646 \u0633\u0627\u0645\u0627\u0646\u0647");
        SpannableString content = new SpannableString(mystring);
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewLaw.setText(content);

    }

    /**
     * Sets up three listeners: submit opens the payment dialog, the link text opens a web view,
     * and the switch adjusts the slot count.
     */
    void OnClick(){
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit needs at least one selected category or the switch turned on; otherwise
                // it shows a fixed message and opens no dialog.
                if(arrCategorySelectListId.size()>0){
                    ShowPayment();
                }else {
                    if(switchCompatExpert.isChecked()){
                        ShowPayment();
                    }else {
                        Toast.makeText(CheckNumStep3.this, "\u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0645\u0647\u0627\u0631\u062a \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        textViewLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShowWebView receives the page address in the "url" extra, built from
                // Splash.urlPay plus "rule".
                Intent intent=new Intent(CheckNumStep3.this,ShowWebView.class);
                intent.putExtra("url",Splash.urlPay + "rule");
                startActivity(intent);
            }
        });
        // This listener also fires when the code itself calls setChecked, not only on user taps.
        switchCompatExpert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch is measured against the package limit and the number of names
                // selected, not against intNumOfCategory. Example: with a limit of 2 and 2 names
                // chosen, turning it on is undone at once and the counter is left unchanged.
                if(arrPackegNumberCategory.get(0)<=arrCategorySelectListName.size()){
                    Toast.makeText(CheckNumStep3.this, "\u062a\u0639\u062f\u0627\u062f \u0645\u0647\u0627\u0631\u062a\u0647\u0627\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0634\u0645\u0627 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                    switchCompatExpert.setChecked(false);
                }else {
                    // When there is room, turning the switch on takes one slot and shows the
                    // pop-up, and turning it off returns that slot.
                    if(switchCompatExpert.isChecked()){
                        intNumOfCategory--;
                        ShowPopUp();
                    }else {
                        intNumOfCategory++;
                    }
                }
                textViewTitle.setText(" \u0645\u0647\u0627\u0631\u062a \u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f \u060c \u062d\u062f\u0627\u06a9\u062b\u0631 "+intNumOfCategory+" \u0645\u0648\u0631\u062f ");
            }
        });
    }

    /**
     * Shows the selected names as buttons in the grid. Tapping either the cell or its button
     * removes that entry through delete_item.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataSet;
        private Context mContext;
        private Random mRandom = new Random();

        /**
         * dataSet is the same list object as arrCategorySelectListName, so getItemCount and the
         * button text read the same entries.
         */
        public MyAdapter(Context context, ArrayList<String>  dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_step3, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position is captured when the item is bound. This holds because delete_item builds a
            // new adapter after every removal, so the positions are bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete_item(position);
                }
            });
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete_item(position);
                }
            });
            holder.button.setText(arrCategorySelectListName.get(position));
        }

        public  class ViewHolder extends RecyclerView.ViewHolder {
            Button button;
            /**
             * Each holder loads its own Typeface from a different asset than the activity's font1.
             */
            Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/persian_iran_sans.ttf");

            public ViewHolder(View v) {
                super(v);
                button = (Button) v.findViewById(R.id.button10);
                button.setTypeface(font1);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int height = displayMetrics.heightPixels;
                final int width = displayMetrics.widthPixels-100;
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }
    /**
     * Removes index ii from both selection lists, which keeps them parallel. It then rebuilds the
     * grid and returns one slot to intNumOfCategory.
     */
    void delete_item(int ii){
        arrCategorySelectListName.remove(ii);
        arrCategorySelectListId.remove(ii);
        mLayoutManager = new GridLayoutManager(CheckNumStep3.this,3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(CheckNumStep3.this, arrCategorySelectListName);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setVisibility(View.VISIBLE);
        intNumOfCategory++;
        textViewTitle.setText(" \u0645\u0647\u0627\u0631\u062a \u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f \u060c \u062d\u062f\u0627\u06a9\u062b\u0631 "+intNumOfCategory+" \u0645\u0648\u0631\u062f ");
    }
    /**
     * Builds a non-cancelable dialog with the first default package's description and price;
     * neither the back key nor a touch outside closes it.
     */
    void ShowPayment(){
        diPayment = new Dialog(this);
        diPayment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diPayment.setContentView(R.layout.show_payment);
        diPayment.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = diPayment.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels-60;
        final int width = displayMetrics.widthPixels;
        CardView cardView=diPayment.findViewById(R.id.cardView);
        // The card is set to the screen width less 100 pixels, which leaves a margin on each side.
        cardView.getLayoutParams().width=(width-100);
        TextView textViewClose=diPayment.findViewById(R.id.textView70);
        textViewClose.setTypeface(font1);
        TextView textTitel=diPayment.findViewById(R.id.textView71);
        textTitel.setTypeface(font1);
        TextView textViewDesc=diPayment.findViewById(R.id.textView72);
        textViewDesc.setTypeface(font1);
        Button buttonBuy=diPayment.findViewById(R.id.button15);
        buttonBuy.setTypeface(font1);
        textViewDesc.setText(arrPackegDesc.get(0));
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diPayment.dismiss();
                // Clearing f_frist here makes the next onResume, normally the return from the
                // browser, query the profile to check the payment.
                f_frist=false;
                // The payment page opens in an external app via ACTION_VIEW. The link carries the
                // first default package id and strUniqueCode as the token parameter.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.urlPay + "factor/payment?type=package&type_id="+arrPackegId.get(0)+"&token="+strUniqueCode));
                startActivity(intent);
                // sendData starts at once after the browser is launched, without waiting for the
                // payment result.
                sendData();
            }
        });
        // Html.fromHtml turns the font tag into colored text around the price.
        String html="<font color=#1AB9FA> "+arrPackegPrice.get(0)+" \u062a\u0648\u0645\u0627\u0646 </font> ";
        textTitel.setText(Html.fromHtml(html));
        diPayment.getWindow().setAttributes(wmlp);
        diPayment.setCanceledOnTouchOutside(false);
        diPayment.setCancelable(false);
        diPayment.show();
    }
    /**
     * Shows an informational dialog when the switch is turned on; unlike ShowPayment, it can be
     * closed by the back key or a touch outside.
     */
    void ShowPopUp(){
        diPayment = new Dialog(this);
        diPayment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diPayment.setContentView(R.layout.show_pop_up);
        diPayment.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = diPayment.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;
        CardView cardView=diPayment.findViewById(R.id.cardView);
        cardView.getLayoutParams().width=(width-150);
        TextView textViewClose=diPayment.findViewById(R.id.textView60);
        textViewClose.setTypeface(font1);
        diPayment.getWindow().setAttributes(wmlp);
        diPayment.setCanceledOnTouchOutside(true);
        diPayment.setCancelable(true);
        diPayment.show();
    }
    /**
     * Builds and opens the envelope used with the server: a Base64 IV, a Base64 ciphertext and a
     * hex HMAC-SHA256, all keyed by the same bytes.
     */
    public static class AesEncryptDecrypt {
        /**
         * keyValue must be 16, 24 or 32 bytes for AES. Because init gets no IV, the cipher
         * generates a random one, read back with getIV, so every call yields a different envelope.
         * The result is Base64 of the JSON that Gson makes from AesEncryptionData.
         */
        public static String encrypt (byte[] keyValue, String plaintext) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");

            String serializedPlaintext=plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] ciphertext = cipher.doFinal(plaintextBytes);
            String ciphertextString = Base64.encodeToString(ciphertext, Base64.NO_WRAP);

            // MAC is computed over the Base64 IV followed by the Base64 ciphertext
            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            byte[] ivBase64 = Base64.encode(iv, Base64.NO_WRAP);
            hmacSha256.update(ivBase64);
            byte[] mac = hmacSha256.doFinal(ciphertextString.getBytes("UTF-8"));
            String macString = new String(Hex.encodeHex(mac));
            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), ciphertextString, macString);
            Gson gson = new Gson();
            String aesDataJson = gson.toJson(aesData);
            String[] ss={Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT),macKey+"",iv+""};
            // Base64.DEFAULT inserts line breaks into long output, and sendData removes them
            // before the text is put in a URL.
            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        }

        /**
         * Checks the HMAC over the IV and ciphertext strings exactly as received, before any
         * decryption. A mismatch returns the literal text "MAC mismatch" instead of throwing, and
         * callers then fail when they parse it as JSON.
         */
        public static String decrypt (byte[] keyValue, String ivValue, String encryptedValue, String macValue) throws Exception {
            String decryptedString;
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] ciphertextValue = Base64.decode(encryptedValue.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);
            hmacSha256.update(ivValue.getBytes("UTF-8"));
            byte[] calculatedMac = hmacSha256.doFinal(encryptedValue.getBytes("UTF-8"));
            // Hex.decodeHex throws when macValue has an odd length or a non-hex character, and
            // that exception reaches the caller.
            byte[] mac = Hex.decodeHex(macValue.toCharArray());
            // MessageDigest.isEqual compares the two arrays in full, however many bytes already
            // differ.
            if (!MessageDigest.isEqual(calculatedMac, mac)) {
                decryptedString = "MAC mismatch";
            } else {
                // On Android, PKCS7Padding for AES's 16-byte blocks removes the same padding that
                // PKCS5Padding adds in encrypt.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] decValue = cipher.doFinal(ciphertextValue);
                int plaintextLength = decValue.length;
                for (int i = 0; i < decValue.length - 4; i++) {
                    if (decValue[i] == '\"') {
                        plaintextLength = i;
                        break;
                    }
                }
                // The whole decrypted array is turned into text with the platform charset, which
                // is UTF-8 on Android.
                decryptedString = new String(decValue);
            }
            return decryptedString;
        }

    }

    /**
     * Takes a body that is Base64 of a JSON envelope, stores its iv, mac and value fields, and
     * returns the decrypted text. Any failure is logged and yields "", and Gson turns "" into
     * null, so the callers' later field access throws into their own catch blocks.
     */
    String decrypt_data(String body){
        String strRet="";
        try {
            byte[] data = body.getBytes("UTF-8");
            String msg = new String(Base64.decode(data, Base64.DEFAULT));
            GsonBuilder builder = new GsonBuilder();
            Gson mGson = builder.create();
            JsonDecode posts = mGson.fromJson(msg, JsonDecode.class);

            iv=posts.getIv();
            mac=posts.getMac();
            value=posts.getValue();
            // the key is taken from the stored token
            String key=strToken.substring(2,34);
            // Decryption is handed to the AesEncryptDecrypt nested in CheckNum, with the
            // 32-character key, the IV, the ciphertext and the MAC.
            CheckNum.AesEncryptDecrypt aesEncryptDecrypt=new CheckNum.AesEncryptDecrypt();
            strRet=aesEncryptDecrypt.decrypt(key.getBytes(),iv,value,mac);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error_decrypt_data",""+e);
        }
        return strRet;
    }
    /**
     * Fetches the package list. Unless the reply fails to decode or holds no default package, it
     * fills the package lists, sets the slot limit and enables the submit button and the switch.
     */
    void GET_Packege() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer "+strToken)
                .url(Splash.url + "person/packages")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // A failed request only cancels the call, so the button and switch stay disabled
                // and the screen waits with no message.
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and the one-element array lets
                // the UI Runnable replace the text with its decrypted form.
                final  String[] myResponse = {response.body().string()};
                try {
                    // Decryption and parsing run on the UI thread because the same block updates
                    // views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_Packege",myResponse[0]);
                            myResponse[0] =decrypt_data(myResponse[0]);
                            Log.wtf("GET_Packege",myResponse[0]);
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExamplePackeges posts = new ExamplePackeges();
                                posts = mGson.fromJson(myResponse[0],ExamplePackeges.class);
                                // New lists are made before filling, so a second reply replaces
                                // the old entries rather than adding to them.
                                arrPackegId=new ArrayList<>();
                                arrPackegName=new ArrayList<>();
                                arrPackegDesc=new ArrayList<>();
                                arrPackegPrice=new ArrayList<>();
                                arrPackegDefult=new ArrayList<>();
                                arrPackegNumberCategory=new ArrayList<>();


                                for (int i=0;i<posts.getPackages().size();i++){

                                    // getDefault is compared with equals, so a package with no
                                    // default value throws; the catch below then logs it, and the
                                    // button and switch stay disabled.
                                    if(posts.getPackages().get(i).getDefault().equals("1")){
                                        arrPackegId.add(posts.getPackages().get(i).getId());
                                        arrPackegName.add(posts.getPackages().get(i).getName());
                                        arrPackegDesc.add(posts.getPackages().get(i).getDescription());
                                        arrPackegPrice.add(posts.getPackages().get(i).getPrice());
                                        arrPackegDefult.add(posts.getPackages().get(i).getDefault());
                                        arrPackegNumberCategory.add(posts.getPackages().get(i).getNumberCategory());
                                    }
                                }

                                // get(0) throws when no package has default "1", which leaves
                                // intNumOfCategory at 0 and the controls disabled.
                                intNumOfCategory=arrPackegNumberCategory.get(0);
                                buttonSubmit.setEnabled(true);
                                switchCompatExpert.setEnabled(true);
                                textViewTitle.setText(" \u0645\u0647\u0627\u0631\u062a \u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f \u060c \u062d\u062f\u0627\u06a9\u062b\u0631 "+intNumOfCategory+" \u0645\u0648\u0631\u062f ");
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
    /**
     * Encrypts the switch state and the selected ids as one JSON object and sends it through
     * GET_UpdateProfile. A round-trip decrypt is done only for the log.
     */
    void sendData(){
        String strKarpaye="0";
        if(switchCompatExpert.isChecked()){
            strKarpaye="1";
        }
        // The list's toString is stripped of spaces and brackets. Example: ["12","7"] prints as
        // "[12, 7]" and becomes "12,7", and an empty list becomes "".
        String strCategoryId=(""+arrCategorySelectListId).replace(" ","").replace("[","").replace("]","");

        JSONObject obj=new JSONObject();
        try {
            obj.put("know_it_all", strKarpaye);
            obj.put("categories", strCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.wtf("jsonCreate",""+obj);
        // The key is cut outside the try below, so a token shorter than 34 characters throws from
        // this method itself.
        String key=strToken.substring(2,34);
        try {
            AesEncryptDecrypt aesEncryptDecrypt=new AesEncryptDecrypt();
            EncryptProfile=aesEncryptDecrypt.encrypt(key.getBytes(),""+obj);
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf("error",""+e);

        }
        // Removing spaces and line breaks puts the Base64.DEFAULT output on one line so it can go
        // into the query string.
        EncryptProfile=EncryptProfile.replace(" ","");
        EncryptProfile=EncryptProfile.replace("\n","");
        Log.wtf("result_Encrypt",EncryptProfile);
        Log.wtf("decrypt_data",decrypt_data(EncryptProfile));
        try {
            GET_UpdateProfile(EncryptProfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the encrypted choice as the data query parameter of a GET. It opens the expert main
     * screen and closes this one once the reply parses.
     */
    void GET_UpdateProfile(String str_encript) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer "+strToken)
                .url(Splash.url + "person/category/update?data="+str_encript)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final  String[] myResponse = {response.body().string()};
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.wtf("GET_UpdateProfile",myResponse[0]);
                            myResponse[0] =decrypt_data(myResponse[0]);
                            Log.wtf("GET_UpdateProfile",myResponse[0]);
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleToast posts = mGson.fromJson(myResponse[0],ExampleToast.class);
                                // The dismiss is guarded because progressDialog exists only on the
                                // post-payment path, not when sendData runs from the buy button.
                                if(progressDialog!=null) progressDialog.dismiss();
                                // Moving on depends only on fromJson not throwing; when decoding
                                // fails, the user stays on this screen with no message.
                                Intent intent = new Intent(CheckNumStep3.this,MainActivityExpert.class);
                                startActivity(intent);
                                finish();
                            }catch (Exception e){
                                Log.wtf("error_GET_UpdateProfile",""+e);
                            }
                        }
                    });
                }catch (Exception e){
                }
            }
        });
    }
    /**
     * Loads the profile only to keep its unique code for the payment link; any failure is
     * swallowed and strUniqueCode stays "".
     */
    void GET_profile() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer "+strToken)
                .url(Splash.url + "person/showProfile")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final  String[] myResponse = {response.body().string()};
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile",myResponse[0]+"*");
                            myResponse[0] =decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile",myResponse[0]+"-*");
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleProfile posts = mGson.fromJson(myResponse[0],ExampleProfile.class);
                                strUniqueCode=posts.getUniqueCode();

                            }catch (Exception e){
                            }
                        }
                    });
                }catch (Exception e){
                }
            }
        });
    }
    /**
     * Asks for the same profile endpoint after the browser returns, and reads the account type to
     * decide whether the payment went through.
     */
    void GET_profile_after_payment() throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer "+strToken)
                .url(Splash.url + "person/showProfile")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final  String[] myResponse = {response.body().string()};
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile",myResponse[0]+"*");
                            myResponse[0] =decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile",myResponse[0]+"-*");
                            try {
                                GsonBuilder builder = new GsonBuilder();
                                Gson mGson = builder.create();
                                ExampleProfileCategory posts = new ExampleProfileCategory();
                                posts = mGson.fromJson(myResponse[0],ExampleProfileCategory.class);
                                // Appending "@" turns a null type into "null@" instead of
                                // throwing. Example: type "1" gives "1@" and passes, while "0" or
                                // null falls to the failure message.
                                if((posts.getType()+"@").equals("1@")){
                                    Toast.makeText(CheckNumStep3.this, "\u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0648\u0641\u0642\u060c \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0628\u0639\u062f \u0627\u0632 \u062a\u0627\u06cc\u06cc\u062f \u0645\u062f\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0645\u06cc\u06af\u0631\u062f\u062f", Toast.LENGTH_LONG).show();
                                    // The progress dialog is stored in the field so the
                                    // GET_UpdateProfile reply can dismiss it.
                                    progressDialog = ProgressDialog.show(CheckNumStep3.this, "", "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u0627\u0637\u0644\u0627\u0639\u0627\u062a...", true);
                                    progressDialog.setCancelable(true);
                                    sendData();
                                    // The confirmed type is saved under "type" in the same
                                    // preferences file as the token; commit writes it before this
                                    // method goes on.
                                    sp= getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("type", posts.getType());
                                    editor.commit();
                                }else {
                                    Toast.makeText(CheckNumStep3.this, "\u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0627\u0645\u0648\u0641\u0642", Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                Log.wtf("error_GET_profile",e+"-*");
                            }
                        }
                    });
                }catch (Exception e){
                }
            }
        });
    }
    // Latin letters are rejected in the skill search box
    String addressPattern = "[a-zA-Z]";
    /**
     * Checks only the last character of the text against addressPattern. A one-character Latin
     * text is cleared, and a longer text loses its last character, with the cursor moved to the
     * end.
     */
    TextWatcher watch_completeTextView = new TextWatcher() {
        // Holds the current text first, and then just its last character for the pattern test.
        String str_s = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                str_s = completeTextView.getText().toString();
                if (str_s.length() == 1) {
                    // matches needs the whole string to fit the pattern, and the pattern covers
                    // one letter, so only a single Latin letter matches here.
                    if (str_s.matches(addressPattern)) {
                        completeTextView.setText("");
                        Toast.makeText(CheckNumStep3.this, "\u0644\u0637\u0641\u0627 \u0641\u0627\u0631\u0633\u06cc \u062a\u0627\u06cc\u067e \u0646\u0645\u0627\u06cc\u06cc\u062f ", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.wtf("nooooo", "no");
                    }
                } else {
                    if (str_s.length() > 1) {
                        str_s = str_s.substring(str_s.length() - 1, str_s.length());
                        if (str_s.matches(addressPattern)) {
                            // setText fires this watcher again, so a run of trailing Latin letters
                            // is removed one by one. Example: pasting "abc" gives "ab", then "a",
                            // then "", with a message at each step.
                            completeTextView.setText(completeTextView.getText().toString().substring(0, completeTextView.getText().toString().length() - 1));
                            completeTextView.setSelection(completeTextView.getText().toString().length());
                            Toast.makeText(CheckNumStep3.this, "\u0644\u0637\u0641\u0627 \u0641\u0627\u0631\u0633\u06cc \u062a\u0627\u06cc\u067e \u0646\u0645\u0627\u06cc\u06cc\u062f ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }catch (Exception e){
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Starts CheckNumStep2 directly and finishes this screen, so back always leads to that step
     * whatever the back stack holds.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,CheckNumStep2.class);
        startActivity(intent);
        finish();

    }

    /**
     * Once f_frist is false, every resume sends a new profile request, whether or not the user has
     * just come back from the payment page.
     */
    @Override
    protected void onResume() {
        if(!f_frist) {
            try {
                GET_profile_after_payment();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }
}
