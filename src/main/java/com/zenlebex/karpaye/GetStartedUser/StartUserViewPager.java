/*
 * Presents the introduction as a swipeable ViewPager of four fragments, with a circle indicator
 * and a single next button. The button's label stands for the current page. onPageSelected sets
 * that label, and shows or hides the terms link, for each position. The click handler reads the
 * label back to decide which page to move to, and the last label opens MainActivityUser and
 * finishes. The underlined terms link shows only on the last page and opens ShowWebView with a
 * rules address.
 */
package com.zenlebex.karpaye.GetStartedUser;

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

import com.zenlebex.karpaye.MainActivityUser;
import com.zenlebex.karpaye.R;
import com.zenlebex.karpaye.ShowWebView;
import com.zenlebex.karpaye.Splash;
import com.viewpagerindicator.CirclePageIndicator;

public class StartUserViewPager extends AppCompatActivity {
    TextView textViewLaw;
    Typeface font1;
    Button buttonNext;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_user_view_pager);
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        buttonNext = (Button) findViewById(R.id.button18);
        buttonNext.setTypeface(font1);
        // This starting label must equal the position-0 label in onPageSelected and the first
        // string checked in the click handler, since the handler acts on the button text.
        buttonNext.setText("بعدش چی؟");
        textViewLaw = (TextView) findViewById(R.id.textView103);
        textViewLaw.setTypeface(font1);
        textViewLaw.setVisibility(View.GONE);
        String mystring = new String("مطالعه قوانین و شرایط کارپایه");
        SpannableString content = new SpannableString(mystring);
        // The UnderlineSpan covers the whole string, from 0 to its length, so all of the terms
        // text is drawn underlined.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewLaw.setText(content);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label works as page state. setCurrentItem triggers onPageSelected, which
                // writes the label for the new page. A label changed in one place but not the
                // other matches no branch, and the click does nothing. viewPager is only assigned
                // further down, but it is read only when the button is clicked, after onCreate has
                // finished.
                if (buttonNext.getText().toString().equals("بعدش چی؟")) {
                    textViewLaw.setVisibility(View.GONE);
                    viewPager.setCurrentItem(1);
                } else if (buttonNext.getText().toString().equals("دیگه چی؟")) {
                    textViewLaw.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2);
                } else if (buttonNext.getText().toString().equals("بازم هست؟")) {
                    // The link is shown right away here, and onPageSelected for position 3 shows
                    // it again.
                    textViewLaw.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(3);
                } else if (buttonNext.getText().toString().equals("بریم تو برنامه")) {
                    startActivity(new Intent(StartUserViewPager.this, MainActivityUser.class));
                    finish();
                }
            }
        });

        textViewLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartUserViewPager.this, ShowWebView.class);
                // The page address is Splash.urlPay with "rule" appended, passed under the "url"
                // extra.
                intent.putExtra("url", Splash.urlPay + "rule");
                startActivity(intent);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);
        indicator.setViewPager(viewPager);
        // Converts a 5 dp radius to pixels. At density 2.0 the indicator circles have a 10-pixel
        // radius.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // Page changes are received through the indicator, which was bound to the pager just
        // above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 match the four pages from getCount. Any other position leaves
                // the label and link unchanged.
                if (position == 0) {
                    buttonNext.setText("بعدش چی؟");
                    textViewLaw.setVisibility(View.GONE);
                } else if (position == 1) {
                    buttonNext.setText("دیگه چی؟");
                    textViewLaw.setVisibility(View.GONE);
                } else if (position == 2) {
                    buttonNext.setText("بازم هست؟");
                    textViewLaw.setVisibility(View.GONE);
                } else if (position == 3) {
                    buttonNext.setText("بریم تو برنامه");
                    textViewLaw.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class SamplePagerAdapter extends FragmentPagerAdapter {
        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps 0, 1 and 2 to the first three fragments, and any other position, 3 included, to
            // FragmentUser4. FragmentPagerAdapter calls this only when the FragmentManager does
            // not already hold a fragment for that position.
            return position == 0 ? new FragmentUser1() : position == 1 ? new FragmentUser2() : position == 2 ? new FragmentUser3() : new FragmentUser4();
        }

        @Override
        public int getCount() {
            // Must stay at four to match the four labels in onPageSelected and in the click
            // handler.
            return 4;
        }
    }
}
