/*
 * Profile screen that loads the user's profile from the server and shows name, birthday,
 * description, phone and avatar read-only. It lets the user edit a capped list of skill categories
 * and a switch, then submit them. onCreate binds views, wires listeners, reads the bearer token
 * from shared preferences and starts GET_profile, whose callback fills the fields and works out
 * how many category slots remain. The slot counter intNumOfCategory is shared by the autocomplete
 * picker, the switch, delete_item and the submit button, and each of them refreshes the label and
 * rebuilds the grid. Responses are decrypted by decrypt_data and the update is encrypted with the
 * nested AesEncryptDecrypt, both keyed with characters 2 to 33 of the token.
 */
package com.zenlebex.karpaye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoFileUtil;
import com.zenlebex.karpaye.Example.ExampleToast;
import com.zenlebex.karpaye.Example.Profile.ExampleProfileCategory;
import com.zenlebex.karpaye.Example.Profile.SelectedPackage;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in instance fields; installing must bind the views before onClick or any
 * watcher touches them.
 */
public class Profile extends AppCompatActivity{

    /**
     * Request code whose grant restarts this activity and whose denial finishes it.
     */
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;
    Typeface font1;
    Typeface font2;
    /**
     * Created by the submit button just before sendData and dismissed by GET_UpdateProfile's
     * callbacks, so it is null until the first submit.
     */
    ProgressDialog progressDialog = null;
    /**
     * Remaining category slots: the package limit minus the selected categories, minus one more
     * while the switch is on. Picking decrements it, deleting increments it, and the submit button
     * refuses values below zero.
     */
    int intNumOfCategory = 0;
    /**
     * Category limit of the selected package as read in GET_profile; it stays 0 if that parse
     * fails, and then the switch listener rejects every change.
     */
    int intNumPakage = 0;
    /**
     * Used with String.matches, which must match the whole string, so it accepts exactly one Latin
     * letter; used to reject Latin input in the category field.
     */
    String addressPattern  = "[a-zA-Z]";
    /**
     * Ids and names of the chosen categories, kept as parallel lists: index i of one belongs to
     * index i of the other, so every add and remove touches both.
     */
    ArrayList<String> arrCategorySelectListId = new ArrayList<>();
    ArrayList<String> arrCategorySelectListName = new ArrayList<>();
    AutoCompleteTextView completeTextView;
    SwitchCompat switchCompatTeam;
    SwitchCompat switchCompatKarpaye;
    FloatingActionButton fabPic;
    FloatingActionButton fabUpdate;
    EditText editTextName;
    EditText editTextDesc;
    EditText editTextYear;
    Spinner spinnerYear;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textViewNumber;
    TextView textViewNumName;
    TextView textViewNumDesc;
    Button buttonSubmitEdit;
    RecyclerView recyclerView;
    CircleImageView imageViewProfile;
    SharedPreferences sp;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private MyAdapter mAdapter;
    /**
     * Local file path of the last cropped image, set in onActivityResult.
     */
    String strImgAddress = "";

    /**
     * Parts of the last envelope parsed by decrypt_data, overwritten on every call.
     */
    String iv = "";
    String mac = "";
    String value = "";
    /**
     * Bearer token read in onCreate; characters 2 to 33 also serve as the AES and HMAC key, so it
     * must be at least 34 characters long.
     */
    String strToken = "";
    /**
     * Last payload built by sendData, with spaces and newlines stripped.
     */
    String EncryptProfile = "";

    /**
     * Order matters: installing binds the views that onClick and the watchers use, and the token
     * must be read before GET_profile builds its Authorization header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        installing();
        onClick();

        sp = getApplicationContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        strToken = sp.getString("token", "");

        try {
            GET_profile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Filters a fixed sample list with a case-insensitive regex for entries starting with
        // "bea" and prints the result; of the seven, only "bear dana" and "beat ellis" pass.
        List<String> list = new ArrayList<>();
        list.add("behold avery");
        list.add("bend blake");
        list.add("bet casey");
        list.add("bear dana");
        list.add("beat ellis");
        list.add("become flynn");
        list.add("begin gray");

        List<String> listClone = new ArrayList<>();
        for(String string : list){
            if(string.matches("(?i)(bea).*")){
                listClone.add(string);
            }
        }
        System.out.println(listClone);




        // Finds every run that starts with the pattern's two leading letters followed by letters
        // from its character range, and prints and logs each match with its start and end index.
        String text = "تا از نظر گرافیکی نشانگر چگونگی نوع و اندازه فونت و ظاهر متن باشد.";
        Pattern pattern = Pattern.compile("فو[ا-ی]*", Pattern.CASE_INSENSITIVE);            // pattern object
        Matcher matcher = pattern.matcher(text);           // matcher object

        while (matcher.find()){
            System.out.print("Start index: " + matcher.start());
            System.out.print(" End index: " + matcher.end() + " ");
            System.out.println(matcher.group());
            Log.wtf("456", matcher.group());
            Log.wtf("123", text.substring(matcher.start(), matcher.end()));
        }

        // Suggestions come from Splash.arrCategoryName; Splash.arrCategoryId is read at the same
        // index to get the id of a picked name.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_list_item_1,Splash.arrCategoryName);
        completeTextView.setAdapter(adapter);
        completeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field now holds the picked suggestion text, which is compared by exact
                // equality against the catalogue names.
                String ss = completeTextView.getText().toString();

                // The first pick is added without consulting the counter, so with zero slots left
                // the counter becomes -1, which the submit button then refuses.
                if(arrCategorySelectListName.size() == 0){
                    for(int j = 0; j < Splash.arrCategoryName.size(); j++){
                        if(ss.equals(Splash.arrCategoryName.get(j))){
                            arrCategorySelectListId.add("" + Splash.arrCategoryId.get(j));
                            arrCategorySelectListName.add(Splash.arrCategoryName.get(j));
                            intNumOfCategory = intNumOfCategory - 1;

                            break;
                        }
                    }
                }else{
                    // Names already selected are ignored, so a category never appears twice in the
                    // lists.
                    boolean ff = false;
                    for(int j = 0; j < arrCategorySelectListName.size(); j++){
                        if(ss.equals(arrCategorySelectListName.get(j))){
                            ff = true;
                            break;
                        }
                    }
                    if(ff == false){
                        for(int j = 0; j < Splash.arrCategoryName.size(); j++){
                            // The limit check sits inside the loop, so with no slots left the
                            // toast shows on the first pass and nothing is added.
                            if(intNumOfCategory == 0){
                                Toast.makeText(Profile.this, "تعداد مهارت های انتخاب شده بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            else if(ss.equals(Splash.arrCategoryName.get(j))){
                                arrCategorySelectListId.add("" + Splash.arrCategoryId.get(j));
                                arrCategorySelectListName.add(Splash.arrCategoryName.get(j));
                                intNumOfCategory = intNumOfCategory - 1;
                                break;
                            }
                        }
                    }
                }

                // Clearing the text also fires watch_completeTextView with an empty string, which
                // neither of its branches acts on.
                completeTextView.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(completeTextView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                completeTextView.setText("");

                // The grid is rebuilt with a new three-column layout manager and a new adapter
                // over the current name list, which also refreshes the position each cell passes
                // to delete_item.
                mGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                mAdapter = new MyAdapter(getApplicationContext(), arrCategorySelectListName);
                recyclerView.setAdapter(mAdapter);
                textView3.setText("مهارت های من حداکثر: " + intNumOfCategory);
            }
        });


    }

    /**
     * Loads the two bundled fonts and binds every view; font1 is later used by
     * CustomSpinnerAdapter, so this must run first.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/IRANSans_Bold.ttf");

        recyclerView = (RecyclerView) findViewById(R.id.rcycle);
        imageViewProfile = (CircleImageView) findViewById(R.id.circleImageView3);
        textViewNumber = (TextView) findViewById(R.id.textView);
        textViewNumber.setTypeface(font1);
        textView1 = (TextView) findViewById(R.id.textView27);
        textView1.setTypeface(font1);
        textView2 = (TextView) findViewById(R.id.textView32);
        textView2.setTypeface(font1);
        textView3 = (TextView) findViewById(R.id.textView36);
        textView3.setTypeface(font1);
        textView4 = (TextView) findViewById(R.id.textView37);
        textView4.setTypeface(font1);
        textViewNumName = (TextView) findViewById(R.id.textView28);
        textViewNumName.setTypeface(font1);
        textViewNumDesc = (TextView) findViewById(R.id.textView33);
        textViewNumDesc.setTypeface(font1);
        TextView textViewNumLabel = (TextView) findViewById(R.id.textView34);
        textViewNumLabel.setTypeface(font1);

        completeTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        completeTextView.setTypeface(font1);
        completeTextView.addTextChangedListener(watch_completeTextView);

        switchCompatTeam = (SwitchCompat) findViewById(R.id.switch1);
        switchCompatTeam.setTypeface(font1);
        switchCompatKarpaye = (SwitchCompat) findViewById(R.id.switchCompat);
        switchCompatKarpaye.setTypeface(font1);
        editTextName = (EditText) findViewById(R.id.editText2);
        editTextName.setTypeface(font1);
        editTextDesc = (EditText) findViewById(R.id.editText3);
        editTextDesc.setTypeface(font1);
        editTextYear = (EditText) findViewById(R.id.editText7);
        editTextYear.setTypeface(font1);

        editTextName.addTextChangedListener(watchName);
        editTextDesc.addTextChangedListener(watchDesc);

        fabPic = (FloatingActionButton) findViewById(R.id.flexible_example_fab);
        fabUpdate = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        spinnerYear = (Spinner) findViewById(R.id.spinner);
        buttonSubmitEdit = (Button) findViewById(R.id.button20);
        buttonSubmitEdit.setTypeface(font1);

    }

    /**
     * Caps the name at 120 characters: at 121 or more it truncates, toasts and hides the keyboard,
     * then the counter label shows the length against 120. The setText call re-enters this watcher
     * with the shortened text, which is under the cap and ends the recursion. Example: pasting 130
     * characters gives substring(0, 120), and the nested call sees 120 and skips the branch.
     */
    TextWatcher watchName = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable arg0) {
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            try{
                int length = editTextName.getText().toString().length();
                String st = editTextName.getText().toString();
                if(length >= 121){
                    st = st.substring(0, 120);
                    Toast.makeText(Profile.this, "حداکثر نام 120 کاراکتر می باشد.", Toast.LENGTH_SHORT).show();
                    editTextName.setText(st);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextName.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                textViewNumName.setText(length + "/" + "120");
            }catch (Exception ignored){
            }

        }
    };

    /**
     * Same 120-character cap, toast and counter label as watchName, applied to the description
     * field.
     */
    TextWatcher watchDesc = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable arg0) {
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            try{
                int length = editTextDesc.getText().toString().length();
                String st = editTextDesc.getText().toString();
                if(length >= 121){
                    st = st.substring(0, 120);
                    Toast.makeText(Profile.this, "حداکثر توضیحات 120 کاراکتر می باشد.", Toast.LENGTH_SHORT).show();
                    editTextDesc.setText(st);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextDesc.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                textViewNumDesc.setText(length + "/" + "120");
            }catch (Exception ignored){
            }

        }
    };

    /**
     * Keeps the category field free of Latin letters. A one-character text that is a Latin letter
     * is cleared; for longer text only the last character is checked, removed if Latin, and the
     * cursor is moved back to the end. Each setText re-enters this watcher, which then checks the
     * new last character. Example: a two-character text ending in "a" loses that "a" and keeps its
     * first character.
     */
    TextWatcher watch_completeTextView = new TextWatcher(){
        String str_s = "";
        @Override
        public void afterTextChanged(Editable arg0) {
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            try{
                str_s = completeTextView.getText().toString();

                if(str_s.length() == 1){
                    if(str_s.matches(addressPattern)){
                        completeTextView.setText("");
                        Toast.makeText(Profile.this, "لطفا فارسی تایپ نمایید ", Toast.LENGTH_SHORT).show();
                    }else {
                        Log.wtf("nooooo", "no");
                    }
                }
                else if(str_s.length() > 1 ){
                    str_s = str_s.substring(str_s.length() - 1, str_s.length());
                    if(str_s.matches(addressPattern)){
                        completeTextView.setText(completeTextView.getText().toString().substring(0,completeTextView.getText().toString().length() - 1));
                        completeTextView.setSelection(completeTextView.getText().toString().length());
                        Toast.makeText(Profile.this, "لطفا فارسی تایپ نمایید ", Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception ignored){}
        }
    };

    /**
     * Wires the toolbar back arrow, the picture button, the submit button and the switch, all
     * bound earlier by installing.
     */
    void onClick(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.flexible_example_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile.this.onBackPressed();
            }
        });

        fabPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions are needed; if either is missing, both are requested
                // with code 1, and onRequestPermissionsResult opens the chooser once both are
                // granted.
                if (ContextCompat.checkSelfPermission(Profile.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(Profile.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    prepareChooser();
                }
            }
        });


        buttonSubmitEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative counter means more categories are selected than the package allows.
                // The dialog is shown before sendData so the network callbacks have something to
                // dismiss.
                if(intNumOfCategory < 0){
                    Toast.makeText(Profile.this, "تعداد مهارتهای انتخاب شده شما بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
                }else{
                    progressDialog = ProgressDialog.show(Profile.this, "", "در حال ارسال اطلاعات...", true);
                    progressDialog.setCancelable(true);

                    sendData();
                }

            }
        });


        // Turning the switch on takes one slot and turning it off gives one back. The change is
        // refused when the package limit is not larger than the number of selected categories:
        // with limit 5 and 5 selected, 5 <= 5, so the switch is unchecked. That setChecked(false)
        // fires this listener again, which lands in the same branch. GET_profile's setChecked
        // calls also reach this listener whenever the state changes.
        switchCompatKarpaye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(intNumPakage <= arrCategorySelectListName.size()){
                    Toast.makeText(Profile.this, "تعداد مهارتهای انتخاب شده شما بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
                    switchCompatKarpaye.setChecked(false);
                }
                else if(switchCompatKarpaye.isChecked()){
                    intNumOfCategory = intNumOfCategory - 1;
                }else{
                    intNumOfCategory = intNumOfCategory + 1;
                }
                textView3.setText("مهارت های من حداکثر: " + intNumOfCategory);
            }
        });
    }

    /**
     * Removes index a from both parallel lists, frees one slot and rebuilds the grid so the
     * remaining cells get fresh positions. An a outside the list range throws
     * IndexOutOfBoundsException.
     */
    void delete_item(int a){
        arrCategorySelectListName.remove(a);
        arrCategorySelectListId.remove(a);
        intNumOfCategory = intNumOfCategory + 1;

        textView3.setText("مهارت های من حداکثر: " + intNumOfCategory);

        mGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyAdapter(getApplicationContext(), arrCategorySelectListName);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Opens Croperino's chooser with a title and the primary colour; the picked or taken photo
     * comes back through onActivityResult.
     */
    private void prepareChooser() {
        Croperino.prepareChooser(Profile.this, "انتخاب عکس", ContextCompat.getColor(Profile.this, R.color.colorPrimary));
    }

    private void prepareCamera() {
        Croperino.prepareCamera(Profile.this);
    }

    /**
     * Request codes 1, 2 and 3 carry camera, gallery and crop results. Camera and gallery both
     * crop the temp file from CroperinoFileUtil, and the crop result is read back from that same
     * file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo taken with the camera
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), Profile.this, true, 1, 1, 0, 1);
                }
                break;

            // image picked from the gallery
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, Profile.this);
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), Profile.this, true, 1, 1, 0, 1);
                }
                break;
            // cropped image
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri i = Uri.fromFile(CroperinoFileUtil.getmFileTemp());
                    Log.wtf("image", i.toString());
                    String ss = i.toString();
                    if(ss.indexOf("file:///storage/emulated/0/") != -1){
                        ss = ss.replace("file:///storage/emulated/0/", "/sdcard/");
                        Log.wtf("string", ss);
                    }else{
                        ss = ss.replace("file://", "");
                        Log.wtf("string", ss);
                    }
                    strImgAddress = ss;

                    // Shows the cropped file directly; the server avatar is loaded separately by
                    // Picasso in GET_profile.
                    imageViewProfile.setImageURI(i);


                }
                break;
        }
    }

    /**
     * Handles three request codes. REQUEST_PERMISSION_REQ_CODE restarts or finishes the activity,
     * 2 opens the camera for a granted CAMERA entry, and 1 opens the chooser only when both
     * storage permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE:
                // Reads grantResults[0], so an empty result array for this code would throw
                // ArrayIndexOutOfBoundsException.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Profile.this, "مجوز داده شد", Toast.LENGTH_SHORT).show();
                    // Starting a fresh instance and finishing this one re-runs onCreate with the
                    // permission in place.
                    startActivity(new Intent(Profile.this, Profile.class));
                    finish();
                } else {
                    Toast.makeText(Profile.this, "مجوز داده نشد", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }

        // camera permission request
        if (requestCode == 2){
            // permissions and grantResults are parallel arrays, so index i pairs a permission with
            // its result.
            for(int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                final int grantResult = grantResults[i];

                if (permission.equals(android.Manifest.permission.CAMERA) &&
                        grantResult == PackageManager.PERMISSION_GRANTED)
                    prepareCamera();
            }
        }

        // storage permission request for picking an image
        else if(requestCode == 1){
            boolean wasReadGranted = false;
            boolean wasWriteGranted = false;

            for(int i = 0; i < permissions.length; i++){
                final String permission = permissions[i];
                final int grantResult = grantResults[i];

                if(permission.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        grantResult == PackageManager.PERMISSION_GRANTED){
                    wasReadGranted = true;
                }
                if(permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResult == PackageManager.PERMISSION_GRANTED){
                    wasWriteGranted = true;
                }
            }

            if(wasReadGranted && wasWriteGranted){
                prepareChooser();
            }
        }
    }

    /**
     * Reverses the server envelope: it base64-decodes str to JSON, reads iv, mac and value through
     * JsonDecode, and hands them with the 32-character token key to
     * CheckNum.AesEncryptDecrypt.decrypt. Any exception, from bad base64, bad JSON, a short token
     * or the decrypt call, is logged and yields "".
     */
    String decrypt_data(String str){
        String strResponse = "";
        try{
            String input_data = new String(Base64.decode(str.getBytes("UTF-8"),Base64.DEFAULT));

            GsonBuilder builder = new GsonBuilder();

            Gson mGson = builder.create();

            // parse the decoded json into the JsonDecode pojo
            JsonDecode posts = mGson.fromJson(input_data, JsonDecode.class);

            iv = posts.getIv();
            mac = posts.getMac();
            value = posts.getValue();

            // substring(2, 34) takes 32 characters, which as ASCII bytes make a 256-bit key; a
            // token shorter than 34 characters throws here, and the method returns "".
            String key = strToken.substring (2,34);
            strResponse = CheckNum.AesEncryptDecrypt.decrypt(key.getBytes(), iv, value, mac);

        }catch (Exception e){
            e.printStackTrace();
            Log.wtf("error_decrypt_data", "" + e);
        }

        return strResponse;
    }


    /**
     * Fetches the profile asynchronously with OkHttp. The callback runs on a background thread, so
     * the body is read there and all view work is posted with runOnUiThread. On failure the call
     * is only cancelled, and the screen keeps its empty fields.
     */
    void GET_profile() throws IOException{
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/showProfile" )
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A one-element array lets the Runnable replace the response with its decrypted
                // form while the captured variable stays final.
                final String[] myResponse = {response.body().string()};
                try{
                    Profile.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_profile", myResponse[0] + "*");

                            myResponse[0] = decrypt_data(myResponse[0]);
                            Log.wtf("GET_profile", myResponse[0] + "-*");

                            try{

                                GsonBuilder builder = new GsonBuilder();

                                Gson mGson = builder.create();

                                ExampleProfileCategory posts = new ExampleProfileCategory();

                                posts = mGson.fromJson(myResponse[0], ExampleProfileCategory.class);

                                editTextName.setText(posts.getFname() + " " + posts.getLname());
                                editTextYear.setText(posts.getBirthday());
                                editTextDesc.setText(posts.getDescription());
                                textViewNumber.setText(posts.getPhone());

                                // The personal fields are read-only here; sendData sends back only
                                // the categories and the switch.
                                editTextName.setEnabled(false);
                                editTextYear.setEnabled(false);
                                editTextDesc.setEnabled(false);

                                Picasso.with(Profile.this)
                                        .load(Splash.urlImage + posts.getAvatar())
                                        .placeholder(R.drawable.profileimage)
                                        .error(R.drawable.profileimage)
                                        .into(imageViewProfile);

                                // New lists replace the ones the old adapter points to, which is
                                // why the grid is rebuilt below.
                                arrCategorySelectListId = new ArrayList<>();
                                arrCategorySelectListName = new ArrayList<>();
                                for(int j = 0; j < posts.getCategories().size(); j++){
                                    arrCategorySelectListId.add("" + posts.getCategories().get(j).getId());
                                    arrCategorySelectListName.add(posts.getCategories().get(j).getName());
                                }

                                try{
                                    // getSelectedPackage is parsed as a JSON object and
                                    // re-serialized for Gson; the slot counter and the package
                                    // limit both start at its category count.
                                    JSONObject jsonObjectData = new JSONObject(posts.getSelectedPackage());
                                    Gson mGson1 = builder.create();
                                    SelectedPackage posts1 = new SelectedPackage();
                                    posts1 = mGson1.fromJson("" + jsonObjectData, SelectedPackage.class);

                                    intNumOfCategory = posts1.getNumberCategory();
                                    intNumPakage = posts1.getNumberCategory();

                                }catch (Exception e){
                                    Log.wtf("1233333", "" + e);
                                }

                                Log.wtf("1233333", "" + posts.getSelectedPackage());

                                // setChecked fires the switch listener when the state changes,
                                // which can already take a slot or uncheck the switch again. A
                                // null knowItAll throws and skips the rest of this block,
                                // including the grid and the label.
                                if (posts.getKnowItAll().equals("1")) {
                                    switchCompatKarpaye.setChecked(true);
                                }
                                else {
                                    switchCompatKarpaye.setChecked(false);

                                }


                                // Worked example: limit 5, 2 categories, switch going from off to
                                // on; the listener sets 4, then 4 - 2 leaves 2 slots. Negative
                                // results are clamped to 0.
                                intNumOfCategory = intNumOfCategory - arrCategorySelectListName.size();
                                if(intNumOfCategory < 0){
                                    intNumOfCategory = 0;
                                }

                                // With no categories and the switch on, the counter is recomputed
                                // as the limit minus one, since the switch alone uses a slot.
                                if(arrCategorySelectListName.size() == 0 && posts.getKnowItAll().equals("1")){
                                    try{
                                        JSONObject jsonObjectData = new JSONObject(posts.getSelectedPackage());
                                        Gson mGson1 = builder.create();
                                        SelectedPackage posts1 = new SelectedPackage();
                                        posts1 = mGson1.fromJson("" + jsonObjectData, SelectedPackage.class);

                                        intNumOfCategory = posts1.getNumberCategory() - 1;

                                    }catch (Exception e){
                                        Log.wtf("1233333", "" + e);
                                    }
                                }

                                mGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(mGridLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                mAdapter = new MyAdapter(getApplicationContext(), arrCategorySelectListName);
                                recyclerView.setAdapter(mAdapter);

                                textView3.setText("مهارت های من حداکثر: " + intNumOfCategory);


                            }catch (Exception e){
                                Log.wtf("GET_profile_error", "" + e);
                            }

                        }
                    });
                }catch (Exception e){
                    Log.wtf("GET_profile_error1", "" + e );
                }

            }
        });
    }

    /**
     * Builds the update: the switch as "1" or "0" and the category ids joined by commas, placed in
     * a JSON object, encrypted with the nested AesEncryptDecrypt and sent through
     * GET_UpdateProfile.
     */
    void sendData(){
        String strKarpaye = "";
        if(switchCompatKarpaye.isChecked()){
            strKarpaye = "1";
        }else{
            strKarpaye = "0";
        }



        // ArrayList.toString gives "[3, 7, 12]"; dropping spaces and brackets leaves "3,7,12", and
        // an empty list gives "".
        String strCategoryId = "" + arrCategorySelectListId;
        strCategoryId = strCategoryId.replace(" ","");
        strCategoryId = strCategoryId.replace("[","");
        strCategoryId = strCategoryId.replace("]","");

        JSONObject obj = new JSONObject();
        try {
            obj.put("know_it_all", strKarpaye);
            obj.put("categories", strCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.wtf("jsonCreate", ""+obj);

        // Same 32-character key as decrypt_data, so the token needs at least 34 characters here
        // too.
        String key = strToken.substring (2,34);
        try{

            EncryptProfile = AesEncryptDecrypt.encrypt(key.getBytes(), "" + obj);

        }catch(Exception e){
            e.printStackTrace();
            Log.wtf("error", "" + e);
        }
        // Base64.DEFAULT inserts line breaks, so newlines and spaces are stripped to keep the
        // payload on one line for the URL.
        EncryptProfile = EncryptProfile.replace(" ","");
        EncryptProfile = EncryptProfile.replace("\n","");

        Log.wtf("result_Encrypt", EncryptProfile);

        // Decrypts the fresh payload and logs it as a round trip through decrypt_data; this has no
        // effect on what is sent.
        Log.wtf("decrypt_data", decrypt_data(EncryptProfile));


        try {
            GET_UpdateProfile(EncryptProfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted payload as the data query parameter, appended to the URL as it stands.
     * Both failure and response dismiss the progress dialog opened by the submit button. The reply
     * is decrypted and parsed as ExampleToast: error 0 shows a success toast, any other value
     * shows its msg.
     */
    void GET_UpdateProfile(String str_encript)throws IOException{
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/json;Charset=UTF-8")
                .addHeader("Authorization", "Bearer " + strToken)
                .url(Splash.url + "person/category/update?data="+str_encript)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Profile.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(Profile.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String[] myResponse = {response.body().string()};
                try{
                    Profile.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.wtf("GET_UpdateProfile", myResponse[0]);
                            // A failed decrypt gives "", and an empty or non-JSON result ends in
                            // the catch below with the generic error toast.
                            myResponse[0] = decrypt_data(myResponse[0]);

                            Log.wtf("GET_UpdateProfile", myResponse[0]);
                            progressDialog.dismiss();

                            try{

                                GsonBuilder builder = new GsonBuilder();

                                Gson mGson = builder.create();


                                ExampleToast posts = mGson.fromJson(myResponse[0], ExampleToast.class);

                                if (posts.getError() == 0)
                                    Toast.makeText(Profile.this, "ثبت شد", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Profile.this, posts.getMsg(), Toast.LENGTH_SHORT).show();


                            }catch (Exception e){
                                Log.wtf("error_GET_UpdateProfile", "" + e);
                                Toast.makeText(Profile.this, "متاسفانه خطایی رخ داده", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }catch (Exception e){

                }

            }
        });
    }


    /**
     * Encrypts with AES-CBC and authenticates with HMAC-SHA256, using the same key bytes for both.
     * Both directions compute the MAC over the base64 IV text followed by the base64 ciphertext
     * text.
     */
    public static class AesEncryptDecrypt {

        /**
         * keyValue must be 16, 24 or 32 bytes for AES. The result is line-wrapped base64 of the
         * JSON form of AesEncryptionData, which holds the base64 IV, the base64 ciphertext and the
         * hex MAC.
         */
        public static String encrypt(byte[] keyValue, String plaintext) throws Exception {

            Key key = new SecretKeySpec(keyValue, "AES");

            String serializedPlaintext = plaintext;
            byte[] plaintextBytes = serializedPlaintext.getBytes("UTF-8");

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the provider generates a random one, which is read back with
            // getIV.
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = c.getIV();
            byte[] encryptedData = c.doFinal(plaintextBytes);
            // encryptedData now holds the bytes of the base64 text, not the raw ciphertext, and
            // the MAC below is computed over those bytes.
            encryptedData = Base64.encodeToString(encryptedData, Base64.NO_WRAP).getBytes("UTF-8");

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);

            // MAC covers the base64 iv followed by the base64 ciphertext
            byte[] concatenatedMacData = (Base64.encode(iv, Base64.NO_WRAP));
            hmacSha256.update(concatenatedMacData);
            byte[] macData = hmacSha256.doFinal(encryptedData);
            // Hex encoding turns the 32-byte HMAC into 64 lowercase characters.
            String mac = new String(Hex.encodeHex(macData));

            AesEncryptionData aesData = new AesEncryptionData(Base64.encodeToString(iv, Base64.NO_WRAP), new String(encryptedData), mac);

            String aesDataJson = new Gson().toJson(aesData);

            String[] ss = {
                    Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT) + "",
                    macKey + "",
                    iv + "",
            };

            return Base64.encodeToString(aesDataJson.getBytes("UTF-8"), Base64.DEFAULT);

        }



        /**
         * Takes the base64 IV, the base64 ciphertext and the hex MAC as strings. When the MAC
         * differs it returns the literal "MAC mismatch" instead of throwing; otherwise it returns
         * the plaintext decoded with the platform default charset.
         */
        public static String decrypt(byte[] keyValue, String ivValue, String encryptedData, String macValue) throws Exception {
            Key key = new SecretKeySpec(keyValue, "AES");
            byte[] iv = Base64.decode(ivValue.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decodedValue = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.DEFAULT);

            SecretKeySpec macKey = new SecretKeySpec(keyValue, "HmacSHA256");
            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
            hmacSha256.init(macKey);

            // The MAC is recomputed over the received base64 strings, matching how encrypt built
            // it, so any change to their text in transit changes the MAC.
            byte[] concatenatedMacData = ivValue.getBytes("UTF-8");
            hmacSha256.update(concatenatedMacData);
            byte[] macData = hmacSha256.doFinal(encryptedData.getBytes("UTF-8"));
            byte[] mac = Hex.decodeHex(macValue.toCharArray());

            // MessageDigest.isEqual compares every byte, so its timing does not reveal where the
            // two MACs first differ.
            if(!MessageDigest.isEqual(macData, mac)) {
                return "MAC mismatch";
            }

            // For AES, PKCS5Padding in encrypt and PKCS7Padding here both pad to 16-byte blocks,
            // so the two directions interoperate.
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decValue = c.doFinal(decodedValue);

            int firstQuoteIndex = 0;
            for( ; firstQuoteIndex < decValue.length-4; firstQuoteIndex++) {
                if (decValue[firstQuoteIndex] == '"') {
                    break;
                }
            }
            return new String(decValue);
        }

    }


    /**
     * Shows the selected category names in the three-column grid; tapping a cell or its text
     * removes that category through delete_item. The adapter is rebuilt after every change, so the
     * position captured at bind time matches the current list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Random mRandom = new Random();
        private ArrayList<String> mDataSet;
        private Context mContext;

        public MyAdapter(Context context, ArrayList<String> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewTitle;

            /**
             * Each holder loads the font from assets again instead of sharing the activity's
             * font1.
             */
            Typeface font1 = Typeface.createFromAsset(Profile.this.getAssets(), "fonts/IRANSans.ttf");

            public ViewHolder(View v) {
                super(v);
                textViewTitle = (TextView) v.findViewById(R.id.textView38);
                textViewTitle.setTypeface(font1);


            }

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_text, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Reads the outer arrCategorySelectListName, the same list passed in as mDataSet
            // whenever this adapter is created.
            holder.textViewTitle.setText(arrCategorySelectListName.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete_item(position);
                }
            });

            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete_item(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

    }

    /**
     * Spinner adapter over a list of strings that builds a new centred TextView in font1 for each
     * dropdown row and for the closed view, without reusing convertView. The closed view adds a
     * down-arrow drawable on the left and a line drawable at the bottom.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr) {
            this.asr = asr;
            activity = context;
        }

        public int getCount()
        {
            return asr.size();
        }

        public Object getItem(int i)
        {
            return asr.get(i);
        }

        /**
         * The id is simply the row position.
         */
        public long getItemId(int i)
        {
            return i;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(Profile.this);
            txt.setTypeface(font1);
            txt.setPadding(14, 14, 14, 14);
            txt.setTextSize(12);
            txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#A6A6A6"));
            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(Profile.this);
            txt.setTypeface(font1);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(14, 14, 14, 14);
            txt.setTextSize(12);
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down,0,0,R.drawable.line);
            txt.setCompoundDrawablePadding(1);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#A6A6A6"));
            return txt;
        }
    }
}
