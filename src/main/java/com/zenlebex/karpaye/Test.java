/*
 * Filters a fixed list of Persian trade names as the user types and shows the matches in a
 * single-column RecyclerView, with the matched part of each name in colour. onCreate fills the
 * source list, gives the RecyclerView an adapter over the still-empty result list and starts
 * MyService. On each text change the watcher builds a new result list of HTML strings from the
 * source list, then installs a fresh layout manager and adapter over it. The adapter renders each
 * HTML string into a TextView.
 */
package com.zenlebex.karpaye;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test extends AppCompatActivity {
    ArrayList<String> arr=new ArrayList<>();
    RecyclerView recyclerView;
    ArrayList<String> arrayList=new ArrayList<>();
    /**
     * HTML strings currently on screen. The watcher swaps in a new list on every change, and a new
     * adapter is built over each one, so the list the adapter counts and the field that
     * onBindViewHolder reads are the same list.
     */
    ArrayList<String> arrayListFill=new ArrayList<>();

    private StaggeredGridLayoutManager mGridLayoutManager;
    Typeface font1;
EditText editText;

    private MyAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        font1= Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");

        editText=(EditText)findViewById(R.id.editText8);
        editText.setTypeface(font1);
        // The watcher is a field initialised when the activity is constructed, so it already
        // exists when it is registered here.
        editText.addTextChangedListener(watch);
        recyclerView=(RecyclerView)findViewById(R.id.rcycle);
        arrayList.add("تعمیرات خودرو");
        arrayList.add("جوشکاری");
        arrayList.add("باغبانی");
        arrayList.add("برقـکاری");
        arrayList.add("خراطی یلدا");
        arrayList.add("نصاب کولر");
        arrayList.add("نصاب پرده");
        arrayList.add("نصاب سرویس آشپزخانه");
        arrayList.add("برقکار ساختمان");
        arrayList.add("خرازی یلدا");
        // One span and vertical orientation, so the list shows as a single column.
        mGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts over the empty result list, so nothing is shown until a query of at least two
        // characters finds a match.
        mAdapter = new MyAdapter(getApplicationContext(),arrayListFill );
        recyclerView.setAdapter(mAdapter);

        Intent intent=new Intent(Test.this, MyService.class);
        startService(intent);

    }
    TextWatcher watch= new TextWatcher(){

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try{
            String str=editText.getText().toString();
            arrayListFill=new ArrayList<>();
            // Queries of zero or one character search nothing; the empty list is still installed
            // below, which clears what was shown.
            if(str.length()>1) {
                for (int j = 0; j < arrayList.size(); j++) {

                    String name = arrayList.get(j);
                    // Zero or more letters in the code point range from alef to yeh, so a match
                    // runs on to the end of the word the query starts in.
                    String regex = "[ا-ی]*";

                    // Typed text followed by the rest of the Persian word; the match is highlighted
                    Pattern pattern = Pattern.compile(Pattern.quote(str) + regex, Pattern.CASE_INSENSITIVE);
                    // Pattern.quote makes the typed text match literally, even if it holds regex
                    // characters.
                    Matcher matcher = pattern.matcher(name);

                    // Each match adds its own entry, so a name that contains the query twice is
                    // listed twice.
                    while (matcher.find()) {
                        // Prefix and suffix in black, match in blue. For example, the query "نصاب"
                        // against "نصاب کولر" matches at 0 and stops at the space, giving an empty
                        // black prefix, a blue "نصاب" and a black " کولر".
                        String strResult = "<font color=#000000> " + name.substring(0, matcher.start()) + " </font> <font color=#1AB9FA> " + matcher.group() + " </font> <font color=#000000> " + name.substring(matcher.end(), name.length()) + " </font> ";

                        arrayListFill.add(strResult);

                    }
                }
            }

            // A new adapter over the new list makes the RecyclerView drop the old rows and show
            // the new results.
            mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mGridLayoutManager);
            mAdapter=new MyAdapter(getApplicationContext(),arrayListFill);
            recyclerView.setAdapter(mAdapter);



        }catch (Exception e){

            }}

    };




    /**
     * Inflates item_test for each row and shows one HTML string from the result list in its
     * TextView.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<String> mDataSet;
        private Context mContext;

        private Random mRandom = new Random();

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewTitle;
            /**
             * Each holder loads its own Typeface from the assets when it is created.
             */
            Typeface font1= Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
            public ViewHolder(View v) {
                super(v);
                textViewTitle = (TextView) v.findViewById(R.id.textView93);
                textViewTitle.setTypeface(font1);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int mDeviceHeight = dm.heightPixels;
                int mDeviceWidth = dm.widthPixels;

            }
        }

        public MyAdapter(Context context, ArrayList<String> arrayList) {
            // Keeps a reference to the caller's list, so getItemCount follows changes made to that
            // list.
            mDataSet = arrayList;
            mContext = context;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent supplies layout params, and attachToRoot is false because the
            // RecyclerView attaches the row itself.
            View v= LayoutInflater.from(mContext).inflate(R.layout.item_test,parent,false);

            MyAdapter.ViewHolder vh= new MyAdapter.ViewHolder(v);
            return vh;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Html.fromHtml turns the font tags into coloured spans in the TextView.
            holder.textViewTitle.setText(Html.fromHtml(arrayListFill.get(position)));


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }
    }

}
