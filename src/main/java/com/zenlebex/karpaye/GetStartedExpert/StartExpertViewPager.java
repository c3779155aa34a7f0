/*
 * Runs a four-page introduction in a swipeable pager, where one button moves forward and, on the
 * last page, opens CheckNumStep2. The button's text serves as the page state. The page-change
 * callback writes a label for each position, and the click handler reads that label back to pick
 * the next page. A terms link shows only on the last page and opens ShowWebView, while a circle
 * indicator bound to the same pager draws the position dots.
 */
package com.zenlebex.karpaye.GetStartedExpert;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlebex.karpaye.CheckNumStep2;
import com.zenlebex.karpaye.R;
import com.zenlebex.karpaye.ShowWebView;
import com.zenlebex.karpaye.Splash;
import com.viewpagerindicator.CirclePageIndicator;

public class StartExpertViewPager extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    Button buttonNext;
    Typeface font1;
    TextView textViewLaw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_user_view_pager);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        buttonNext = (Button) findViewById(R.id.button18);
        buttonNext.setTypeface(font1);
        // This must match the label set for position 0 below, because ViewPager does not call
        // onPageSelected for the page shown at start.
        buttonNext.setText("دیگه چی؟");
        textViewLaw = (TextView) findViewById(R.id.textView103);
        textViewLaw.setTypeface(font1);
        textViewLaw.setVisibility(View.GONE);
        String mystring= new String("مطالعه قوانین و شرایط کارپایه");
        SpannableString content = new SpannableString(mystring);
        // The span runs from index 0 to the full length, so the whole terms text is underlined.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewLaw.setText(content);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are compared literally with those written in onPageSelected, so both sets
                // must stay identical; text matching none of the four does nothing. viewPager is
                // assigned later in onCreate, which is fine because clicks only arrive after
                // onCreate returns.
                if(buttonNext.getText().toString().equals("دیگه چی؟")){
                    viewPager.setCurrentItem(1);
                    textViewLaw.setVisibility(View.GONE);
                }else if(buttonNext.getText().toString().equals("برو بعدی")){
                    viewPager.setCurrentItem(2);
                    textViewLaw.setVisibility(View.GONE);
                }else if(buttonNext.getText().toString().equals("بازم هست؟")){
                    viewPager.setCurrentItem(3);
                    textViewLaw.setVisibility(View.VISIBLE);
                }else if(buttonNext.getText().toString().equals("بریم واسه ثبت نام")){
                    Intent intent=new Intent(StartExpertViewPager.this,CheckNumStep2.class);
                    startActivity(intent);
                    // finish closes this intro, so Back from the registration screen does not
                    // return here.
                    finish();
                }
            }
        });
        textViewLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StartExpertViewPager.this, ShowWebView.class);
                // The web view gets its address under the key url: Splash.urlPay with rule
                // appended.
                intent.putExtra("url",Splash.urlPay + "rule");
                startActivity(intent);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.circlePageIndicator1);
        indicator.setViewPager(viewPager);

        final float density = getResources().getDisplayMetrics().density;
        // The radius is in pixels, so 5 is scaled by density to act as 5dp; at density 2.0 the
        // dots get a 10-pixel radius.
        indicator.setRadius(5 * density);

        // Both swipes and button taps end up here, which keeps the label and the terms link in
        // step with the visible page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 match getCount, and only position 3 shows the terms link.
                if(position==0){
                    buttonNext.setText("دیگه چی؟");
                    textViewLaw.setVisibility(View.GONE);
                }else if(position==1){
                    buttonNext.setText("برو بعدی");
                    textViewLaw.setVisibility(View.GONE);
                }else if(position==2){
                    buttonNext.setText("بازم هست؟");
                    textViewLaw.setVisibility(View.GONE);
                }
                else if(position==3){
                    buttonNext.setText("بریم واسه ثبت نام");
                    textViewLaw.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * FragmentPagerAdapter keeps fragments it has created in the FragmentManager and looks them up
     * by position before falling back to getItem.
     */
    public class SamplePagerAdapter extends FragmentPagerAdapter {
        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every page comes from this package's expert fragments. Any position other than 0, 1 or 2
         * falls through to FragmentUser4, so getItem never returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment myfragment = null;
            if (position == 0) {
                myfragment = new FragmentUser1();
            } else {
                if (position == 1) {
                    myfragment = new FragmentUser2();
                } else if (position == 2) {
                    myfragment = new FragmentUser3();
                } else {
                    myfragment = new FragmentUser4();
                }
            }
            return myfragment;
        }
        @Override
        public int getCount() {
            // This must stay 4 to match the positions handled in onPageSelected and the click
            // handler.
            return 4;// return the number of fragments
        }
    }
}
