/*
 * Runs a four-page introduction screen inside one activity, then hands off to MainActivityExpert.
 * onCreate loads the start_user layout, calls installing() to find, size, style and fill the four
 * pages, and then calls OnClick() to wire the buttons. Only one page is visible at a time, and
 * each of the first three buttons swaps visibility to reveal the next page. The fourth button
 * starts MainActivityExpert and closes this screen. The view fields are shared between the two
 * setup methods, so installing() has to run before OnClick().
 */
package com.zenlebex.karpaye.GetStartedExpert;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlebex.karpaye.MainActivityExpert;
import com.zenlebex.karpaye.R;

/**
 * The current page is not stored in any index field; it is read only from which of rl1 to rl4 is
 * VISIBLE, so any new step has to update those visibilities the same way the click listeners do.
 */
public class StartExpert extends AppCompatActivity {
    /**
     * One container per page, in page order, each filled with the screen size in installing().
     */
    RelativeLayout rl1,rl2,rl3,rl4;
    /**
     * A single typeface instance, loaded once and applied to every text view and button so the
     * pages render in the same font.
     */
    Typeface font1;
    TextView textView1,textView2,textView3,textView4;
    Button button1,button2,button3,button4;
    ImageView imageView1,imageView2,imageView3,imageView4;
    /**
     * Page texts in page order: element 0 goes to textView1, 1 to textView2, 2 to textView3 and 3
     * to textView4. The array must keep at least four entries, or installing() throws
     * ArrayIndexOutOfBoundsException.
     */
    String [] strArrayUser={"\u06a9\u0627\u0631\u067e\u0627\u06cc\u0647 \u0686\u06cc \u0647\u0633\u062a \u0648 \u0686\u06cc\u06a9\u0627\u0631 \u0645\u06cc\u06a9\u0646\u0647\u061f\n"+"\n"+"\u062e\u06cc\u0644\u06cc \u0633\u0627\u062f\u0647 \u0627\u0633\u062a\n"+"\n"+"\u0634\u0645\u0627\u06cc\u06cc \u06a9\u0647 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0627\u0631 \u0648 \u06cc\u0627 \u0634\u063a\u0644 \u062f\u0648\u0645 \u0645\u06cc\u06af\u0631\u062f\u06cc\n"+"\n"+" \u062e\u06cc\u0644\u06cc \u0631\u0627\u062d\u062a \u0648 \u0628\u06cc \u062f\u0631\u062f\u0633\u0631 \u062f\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0645\u06cc\u06a9\u0646\u06cc\u062f\n"+"\n"+" \u0648\u0642\u062a \u0647\u0627\u06cc\u06cc \u06a9\u0647 \u0628\u06cc\u06a9\u0627\u0631 \u0647\u0633\u062a\u06cc\u062f \u06af\u0632\u06cc\u0646\u0647 \u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646 \u0631\u0627 \u062f\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0648\u0634\u0646 \u0645\u06cc\u06a9\u0646\u06cc\u062f\u060c \u06cc\u0639\u0646\u06cc \u0648\u0642\u062a \u06a9\u0627\u0631 \u06a9\u0631\u062f\u0646\u062a\u0648\u0646 \u062f\u0633\u062a \u062e\u0648\u062f\u062a\u0648\u0646\u0647\u060c\n"+"\n"+"\u0647\u0631\u06a9\u0633\u06cc \u0647\u0631\u06a9\u0627\u0631\u06cc \u062f\u0631 \u0647\u0631 \u0634\u0647\u0631\u06cc \u0648 \u062f\u0631 \u0646\u0632\u062f\u06cc\u06a9\u06cc \u0634\u0645\u0627 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u0647 \u0648 \u0628\u06cc\u0627\u062f \u062a\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0645\u0627 \u0631\u0627 \u062a\u0648\u06cc \u0646\u0642\u0634\u0647 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f\u0634 \u0645\u06cc\u0628\u06cc\u0646\u0647 \u0648 \u0628\u0627 \u0634\u0645\u0627 \u062a\u0645\u0627\u0633 \u0645\u06cc\u06af\u06cc\u0631\u0647\n"+"\n"+" \u067e\u0633 \u0627\u0632 \u062a\u0648\u0627\u0641\u0642 \u0628\u0627 \u0645\u0634\u062a\u0631\u06cc\u062a\u0648\u0646 \u06a9\u0647 \u0645\u06cc\u062a\u0648\u0646\u0647 \u0647\u0645 \u062a\u0644\u0641\u0646\u06cc \u0628\u0627\u0634\u0647 \u0647\u0645 \u062d\u0636\u0648\u0631\u06cc \u06a9\u0627\u0631\u062a\u0648\u0646 \u0631\u0627 \u0627\u0646\u062c\u0627\u0645 \u0628\u062f\u06cc\u062f \u0648 \u062f\u0631\u0622\u0645\u062f \u06a9\u0633\u0628 \u06a9\u0646\u06cc\u062f ",
            "\u062f\u06cc\u06af\u0647 \u0627\u06cc\u0646\u06a9\u0647\n"+"\n"+"\u06a9\u0627\u0631\u067e\u0627\u06cc\u0647 \u0627\u0632 \u0634\u0645\u0627 \u0647\u06cc\u0686 \u062f\u0631\u0635\u062f\u06cc \u0646\u0645\u06cc\u06af\u06cc\u0631\u062f\u060c "+"\u06cc\u0639\u0646\u06cc \u0647\u0631 \u0686\u06cc \u062f\u0631\u0645\u06cc\u0627\u0631\u06cc\u062f \u0645\u0627\u0644 \u062e\u0648\u062f\u062a\u0648\u0646\u0647 \u0648 \u062f\u0631 \u062a\u0639\u062f\u0627\u062f \u06a9\u0627\u0631\u0647\u0627 \u0647\u0645 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f\n"+"(\u0645\u06af\u0647 \u062f\u0627\u0631\u06cc\u0645!!\u061f\u061f\u061f)\n"+"\n"+"\u0645\u0627 \u0646\u0631\u062e \u0628\u0631\u0627\u06cc \u0632\u062d\u0645\u062a \u0634\u0645\u0627 \u062a\u0639\u06cc\u06cc\u0646 \u0646\u0645\u06cc\u06a9\u0646\u06cc\u0645 \u0686\u0648\u0646 \u06a9\u0627\u0631 \u0631\u0627 \u0634\u0645\u0627 \u0645\u06cc\u0628\u06cc\u0646\u06cc\u062f \u0648 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u062f\u0647\u06cc\u062f \u0646\u0647 \u0645\u0627\u060c " +
                    "\u0648\u0644\u06cc \u0627\u0646\u0635\u0627\u0641 \u0631\u0627 \u0641\u0631\u0627\u0645\u0648\u0634 \u0646\u06a9\u0646\u06cc\u062f\n"+"\n"+"\u067e\u0633 \u0627\u0632 \u0627\u062a\u0645\u0627\u0645 \u06a9\u0627\u0631 \u0645\u0634\u062a\u0631\u06cc \u0628\u0647 \u06a9\u0627\u0631 \u0648 \u0627\u062e\u0644\u0627\u0642 \u0634\u0645\u0627 \u0627\u0645\u062a\u06cc\u0627\u0632 \u0645\u06cc\u062f\u0647\u060c \u067e\u0633 \u0647\u0631\u062c\u0648\u0631\u06cc \u0634\u062f\u0647 \u0631\u0636\u0627\u06cc\u062a \u0645\u0634\u062a\u0631\u06cc \u0631\u0627 \u0628\u062f\u0633\u062a \u0628\u06cc\u0627\u0631\u06cc\u0646 \u062a\u0627 \u06a9\u0627\u0631\u0647\u0627\u06cc \u0628\u0639\u062f\u06cc \u0628\u0627 \u0633\u0631\u0639\u062a \u0648 \u062a\u0639\u062f\u0627\u062f \u0628\u06cc\u0634\u062a\u0631\u06cc \u0628\u0647\u062a\u0648\u0646 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0634\u0648\u062f",
    "\u062a\u0627\u0632\u0647 \u0686\u0648\u0646 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u06a9\u0627\u0631\u067e\u0627\u06cc\u0647 \u0627\u0632 \u0631\u0648\u06cc \u0646\u0642\u0634\u0647 \u0634\u0645\u0627 \u0631\u0627 \u0628\u0647 \u0646\u0632\u062f\u06cc\u06a9\u062a\u0631\u06cc\u0646 \u0645\u0634\u062a\u0631\u06cc \u0645\u0639\u0631\u0641\u06cc \u0645\u06cc\u06a9\u0646\u0647 \u062f\u06cc\u06af\u0647 \u0644\u0627\u0632\u0645 \u0646\u06cc\u0633\u062a \u06a9\u0644\u06cc \u0645\u0633\u0627\u0641\u062a \u062f\u0648\u0631 \u0631\u0627 \u062a\u0648\u06cc \u0634\u0647\u0631 \u0637\u06cc \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0628\u0647 \u0645\u062d\u0644 \u0645\u0634\u062a\u0631\u06cc\u062a\u0648\u0646 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631 \u0628\u0631\u0633\u06cc\u062f\u060c \u06cc\u0639\u0646\u06cc \u06a9\u0627\u0631 \u0628\u06cc\u0634\u062a\u0631 \u062a\u0648 \u0632\u0645\u0627\u0646 \u06a9\u0645\u062a\u0631\n"+"\n"+
            "\u062f\u0631 \u0636\u0645\u0646 \u0648\u0642\u062a\u06cc \u06a9\u0627\u0631\u06cc \u0631\u0627 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u062f\u0647\u06cc\u062f \u0645\u0645\u06a9\u0646\u0647 \u062f\u0648\u0628\u0627\u0631\u0647 \u0647\u0645\u0627\u0646 \u062c\u0627 \u06a9\u0627\u0631 \u062c\u062f\u06cc\u062f\u06cc \u0628\u0647\u062a\u0648\u0646 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0628\u0634\u0647\n"+"\n"+"\u0631\u0627\u0633\u062a\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062a\u0648\u06cc \u06a9\u0644 \u06a9\u0634\u0648\u0631 \u06a9\u0627\u0631 \u0645\u06cc\u06a9\u0646\u0647 \u06cc\u0639\u0646\u06cc \u0644\u0627\u0632\u0645 \u0646\u06cc\u0633\u062a \u06a9\u0644\u06cc \u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0648\u0646\u06cc\u062f \u062a\u0627 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0648\u06cc \u0634\u0647\u0631 \u0648 \u06cc\u0627 \u0631\u0648\u0633\u062a\u0627\u06cc \u0634\u0645\u0627 \u0628\u06cc\u0627\u062f \u0648 \u0647\u0631 \u062c\u0627\u06cc\u06cc \u06a9\u0647 \u0647\u0633\u062a\u06cc\u062f \u0645\u06cc\u062a\u0648\u0646\u06cc\u062f \u062f\u0631\u0622\u0645\u062f \u06a9\u0633\u0628 \u06a9\u0646\u06cc\u062f \u062d\u062a\u06cc \u062a\u0648\u06cc \u0633\u0641\u0631",
            "\u0628\u0644\u0647 \u06a9\u0647 \u0647\u0633\u062a\n"+"\u062f\u06cc\u06af\u0647 \u06a9\u0633\u06cc \u0628\u0647 \u0634\u0645\u0627 \u0646\u0645\u06cc\u06af\u0647 \u0633\u0627\u0628\u0642\u0647 \u06a9\u0627\u0631 \u0646\u062f\u0627\u0631\u06cc\u062f\n"+"\n"+"\u0627\u06af\u0631 \u062a\u062c\u0631\u0628\u0647 \u06a9\u0627\u0641\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f \u06cc\u0627 \u062a\u062e\u0635\u0635\u06cc \u062e\u0627\u0635 \u0646\u062f\u0627\u0631\u06cc\u062f \u0648 \u06cc\u0627 \u062a\u0627\u0632\u0647 \u0641\u0627\u0631\u063a \u0627\u0644\u062a\u062d\u0635\u06cc\u0644 \u0634\u062f\u06cc\u0646 \u0647\u0645 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u0631\u0622\u0645\u062f \u06a9\u0633\u0628 \u06a9\u0646\u06cc\u062f \u0641\u0642\u0637 \u0648 \u0641\u0642\u0637 \u06a9\u0627\u0641\u06cc\u0647 \u0647\u0646\u06af\u0627\u0645 \u062b\u0628\u062a \u0646\u0627\u0645\u060c \u06af\u0632\u06cc\u0646\u0647 \u0645\u0646 \u06a9\u0627\u0631\u067e\u0627\u06cc\u0647 \u0647\u0633\u062a\u0645 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f\n"+"\n"+"\u0627\u06cc\u0646 \u06cc\u0639\u0646\u06cc \u0627\u06cc\u0646\u06a9\u0647 \u0634\u0645\u0627 \u067e\u0627\u06cc\u0647 \u0647\u0631 \u06a9\u0627\u0631\u06cc \u0647\u0633\u062a\u06cc\u062f \u0648 \u062d\u0627\u0636\u0631\u06cc\u0646 \u062f\u0631 \u0642\u0628\u0627\u0644 \u062e\u062f\u0645\u0627\u062a \u062e\u0627\u0635\u06cc \u06a9\u0647 \u0645\u0634\u062a\u0631\u06cc\u060c \u062a\u0644\u0641\u0646\u06cc \u0628\u0627 \u0634\u0645\u0627 \u062a\u0648\u0627\u0641\u0642 \u0645\u06cc\u06a9\u0646\u0647 \u0648\u0642\u062a \u0628\u06af\u0630\u0627\u0631\u06cc\u062f \u0648 \u062f\u0631\u0622\u0645\u062f \u06a9\u0633\u0628 \u06a9\u0646\u06cc\u062f. \u0645\u062b\u0644\u0627 \u0628\u0631\u0627\u06cc \u0645\u0634\u062a\u0631\u06cc\u062a\u0648\u0646 \u06a9\u0647 \u0648\u0642\u062a \u0646\u062f\u0627\u0631\u0647 \u062e\u0631\u06cc\u062f \u0645\u0646\u0632\u0644\u0634\u0648 \u0627\u0646\u062c\u0627\u0645 \u0628\u062f\u06cc\u062f \u0648 \u06cc\u0627 \u062d\u06cc\u0648\u0627\u0646 \u062e\u0627\u0646\u06af\u06cc \u0627\u0634 \u0631\u0627 \u0628\u0647 \u06af\u0631\u062f\u0634 \u0628\u0628\u0631\u06cc\u062f \u0648 \u2026 \u0628\u0647 \u0647\u0645\u06cc\u0646 \u0631\u0627\u062d\u062a\u06cc \u067e\u0648\u0644 \u062f\u0631 \u0628\u06cc\u0627\u0631\u06cc\u062f"
    };


    /**
     * The override is empty and does not call super, so the back key does nothing on every page.
     * The user can neither step back a page nor leave the screen with it; button4 is the only way
     * out.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before installing() runs, because every findViewById there looks
        // inside it and would return null without it.
        setContentView(R.layout.start_user);
        //Methods
        installing();
        // Runs after installing() because the listeners are attached to button1 to button4, which
        // are still null until installing() assigns them; swapping the two calls would throw
        // NullPointerException.
        OnClick();
    }
    void installing(){
        // The font path is relative to the app's assets folder.
        font1=Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");
        //size screen
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's size in pixels; h and w below are reused for both
        // the page size and the image size.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h=dm.heightPixels;
        int w=dm.widthPixels;
        //RELATIVELAYOUT
        rl1=(RelativeLayout) findViewById(R.id.rl1);
        // The first page starts visible and the other three start GONE, so they take no room in
        // the layout until a button reveals them.
        rl1.setVisibility(View.VISIBLE);
        rl2=(RelativeLayout) findViewById(R.id.rl2);
        rl2.setVisibility(View.GONE);
        rl3=(RelativeLayout) findViewById(R.id.rl3);
        rl3.setVisibility(View.GONE);
        rl4=(RelativeLayout) findViewById(R.id.rl4);
        rl4.setVisibility(View.GONE);

        //RESIZE RELATIVELAYOUT
        rl1.getLayoutParams().height=h;
        // Every page is given the full screen height and width by editing its layout params
        // directly. This happens inside onCreate, before the first layout pass, so the new sizes
        // are used when the views are first measured.
        rl1.getLayoutParams().width=w;
        rl2.getLayoutParams().height=h;
        rl2.getLayoutParams().width=w;
        rl3.getLayoutParams().height=h;
        rl3.getLayoutParams().width=w;
        rl4.getLayoutParams().height=h;
        rl4.getLayoutParams().width=w;

        //TEXTVIEW
        textView1=(TextView) findViewById(R.id.textView65);
        // Each text view gets the shared font and then its page text by position in strArrayUser.
        textView1.setTypeface(font1)
        ;textView1.setText(strArrayUser[0]);
        textView2=(TextView) findViewById(R.id.textView66);
        textView2.setTypeface(font1);textView2.setText(strArrayUser[1]);
        textView3=(TextView) findViewById(R.id.textView67);
        textView3.setTypeface(font1);textView3.setText(strArrayUser[2]);
        textView4=(TextView) findViewById(R.id.textView68);
        textView4.setTypeface(font1);textView4.setText(strArrayUser[3]);

        //BUTTON
        button1=(Button) findViewById(R.id.button11);
        // Only the font is set on the buttons; their labels are whatever the layout defines.
        button1.setTypeface(font1);
        button2=(Button) findViewById(R.id.button12);
        button2.setTypeface(font1);
        button3=(Button) findViewById(R.id.button13);
        button3.setTypeface(font1);
        button4=(Button) findViewById(R.id.button14);
        button4.setTypeface(font1);

        //IMAGEVIEW
        imageView1=(ImageView) findViewById(R.id.imageView18);
        // The four images are looked up here only so they can be resized below; nothing else in
        // the class touches them.
        imageView2=(ImageView) findViewById(R.id.imageView19);
        imageView3=(ImageView) findViewById(R.id.imageView20);
        imageView4=(ImageView) findViewById(R.id.imageView21);

          /*
         *بر اساس عردض گوشی سایز شکل هارو انتخاب میکنه و کوچک میکنه و یا بزرگ
         */
        imageView1.getLayoutParams().height=(int) (w*0.7);
        // Each image is stretched to the full screen width, with a height of 70 percent of that
        // width. For example, w = 1080 gives a height of 756. The int cast truncates, so w = 721
        // gives 504.7, which becomes 504.
        imageView1.getLayoutParams().width=w;
        imageView2.getLayoutParams().height=(int) (w*0.7);
        imageView2.getLayoutParams().width=w;
        imageView3.getLayoutParams().height=(int) (w*0.7);
        imageView3.getLayoutParams().width=w;
        imageView4.getLayoutParams().height=(int) (w*0.7);
        imageView4.getLayoutParams().width=w;
    }
    void OnClick(){
        // Moves from page one to page two. rl3 and rl4 are left alone because they are already
        // GONE at this point.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl1.setVisibility(View.GONE);
                // Without this line the screen would be empty after rl1 is hidden, since every
                // other page is GONE.
                rl2.setVisibility(View.VISIBLE);
            }
        });
        // Moves to page three. It hides both earlier pages, not just rl2, so that only rl3 is ever
        // left visible.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.VISIBLE);
            }
        });
        // Moves to the last page by hiding all three earlier pages and then showing rl4.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.VISIBLE);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the main expert screen with an explicit intent that names
                // MainActivityExpert directly.
                startActivity(new Intent(StartExpert.this,MainActivityExpert.class));
                // Finishing removes this activity from the back stack, so pressing back in
                // MainActivityExpert does not return to the introduction.
                finish();

            }
        });
    }
}
