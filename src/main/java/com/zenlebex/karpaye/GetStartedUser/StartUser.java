/*
 * Shows a four-panel introduction to a new user. Four full-screen RelativeLayout panels are
 * stacked, only one is shown at a time, and buttons step through them. onCreate inflates the
 * layout, then installing() looks up the views, sizes the panels to the display and fills the text
 * views from strArrayUser, and then OnClick() attaches the button listeners. OnClick has to run
 * after installing, because it uses the button fields that installing assigns. The fourth button
 * opens MainActivityUser and finishes this activity, and the back key is ignored, so that button
 * is the only way forward.
 */
package com.zenlebex.karpaye.GetStartedUser;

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

import com.zenlebex.karpaye.MainActivityUser;
import com.zenlebex.karpaye.R;

public class StartUser extends AppCompatActivity {
    TextView textView1, textView2, textView3, textView4, textViewLaw;
    Button button1, button2, button3, button4;
    ImageView imageView1, imageView2, imageView3, imageView4;
    Typeface font1;
    RelativeLayout rl1, rl2, rl3, rl4;
    /**
     * The four text pages, in display order. installing reads indexes 0 to 3, so the array must
     * keep at least four entries or setText throws ArrayIndexOutOfBoundsException.
     */
    String[] strArrayUser = {"کارپایه چی هست و چیکار میکنه؟\n\n" +
            "خیلی ساده است\n\n" +
            "فرض کنید شما برای تعمیر لوله آب منزل خود یک لوله کش نیاز دارید. و یا میخواهید برای شرکتتون یک مهندس استخدام کنید\n\n" +
            "خوب! وارد برنامه کارپایه میشین و فقط مینویسین که چی میخواین، مثلا لوله کش یا مهندس\n\n" +
            "بعدش …….", "بعدش اینکه\n\n" + "هر کسی که با این عناوین در اطراف شما آماده به کار هست روی نقشه بهتون نشان داده میشه\n\n" +
            "حالا شما با هر کدام که خواستید میتونید تماس بگیرید و به هرکی که دوست داشتید کارتون را بدید که انجام بده\n\n" +
            "اینجوری قیمت ها و یا رزومه ها رو هم میتوانید با هم مقایسه کنید",
            "دیگه اینکه کارپایه\n\n" +
                    "ارزان تره\n" +
                    "چون کارپایه از افراد بابت کاری که برای شما انجام میدهند هیچ درصدی نمیگیره و قیمت را هم خودتون توافق میکنید. و استفاده از برنامه هم برای شما کاملا رایگانه\n\n" +
                    "سریعتره\n" +
                    "چون کارپایه روی نقشه نزدیکترین افراد را به شما نشان میدهد و فاصله اونها تا شما را بهتون میگه کاراتون سریعتر انجام میشه",
            "بله که هست\n\n" +
                    "تازه کارپایه یه امکان ویژه هم داره که اگه شما بدنبال کسی بودید که براتون کار خاصی انجام بده که توی ۷ هزار عنوان شغلی ما نبود میتونین گزینه من یک کارپایه میخوام را انتخاب کنید\n\n" +
                    "اون وقت کسایی که وقتشون آزاده به شما نشان داده میشن تا کارهای شما را انجام بدهند مثلا برای شما خرید کنند و یا حیوان خانگی شما را به گردش ببرند و …",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_user);
        // installing must come before OnClick, or the button fields are still null when listeners
        // are attached.
        installing();
        OnClick();
    }

    /**
     * Starts with rl1 visible and the other three GONE, so the first panel is what the user sees
     * before any button is pressed.
     */
    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the current display size in pixels. Each panel is then forced to exactly this
        // size, so the visible panel fills the screen no matter what the layout file declares.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setVisibility(View.VISIBLE);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setVisibility(View.GONE);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl3.setVisibility(View.GONE);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl4.setVisibility(View.GONE);
        rl1.getLayoutParams().height = height;
        rl1.getLayoutParams().width = width;
        rl2.getLayoutParams().height = height;
        rl2.getLayoutParams().width = width;
        rl3.getLayoutParams().height = height;
        rl3.getLayoutParams().width = width;
        rl4.getLayoutParams().height = height;
        rl4.getLayoutParams().width = width;
        // Each of the four text views gets the array entry with the same position. The law text
        // view only gets the font here, so its text comes from the layout.
        textView1 = (TextView) findViewById(R.id.textView65);
        textView1.setTypeface(font1);
        textView1.setText(strArrayUser[0]);
        textView2 = (TextView) findViewById(R.id.textView66);
        textView2.setTypeface(font1);
        textView2.setText(strArrayUser[1]);
        textView3 = (TextView) findViewById(R.id.textView67);
        textView3.setTypeface(font1);
        textView3.setText(strArrayUser[2]);
        textView4 = (TextView) findViewById(R.id.textView68);
        textView4.setTypeface(font1);
        textView4.setText(strArrayUser[3]);
        textViewLaw = (TextView) findViewById(R.id.textView69);
        textViewLaw.setTypeface(font1);
        button1 = (Button) findViewById(R.id.button11);
        button1.setTypeface(font1);
        button2 = (Button) findViewById(R.id.button12);
        button2.setTypeface(font1);
        button3 = (Button) findViewById(R.id.button13);
        button3.setTypeface(font1);
        button4 = (Button) findViewById(R.id.button14);
        button4.setTypeface(font1);
        imageView1 = (ImageView) findViewById(R.id.imageView18);
        imageView2 = (ImageView) findViewById(R.id.imageView19);
        imageView3 = (ImageView) findViewById(R.id.imageView20);
        imageView4 = (ImageView) findViewById(R.id.imageView21);
        // Image height is 70 percent of the screen width, cut down to an int by the cast. A
        // 1000-pixel-wide display gives 1000 by 700 images.
        imageView1.getLayoutParams().height = (int) (width * .7);
        imageView1.getLayoutParams().width = width;
        imageView2.getLayoutParams().height = (int) (width * .7);
        imageView2.getLayoutParams().width = width;
        imageView3.getLayoutParams().height = (int) (width * .7);
        imageView3.getLayoutParams().width = width;
        imageView4.getLayoutParams().height = (int) (width * .7);
        imageView4.getLayoutParams().width = width;
    }

    void OnClick() {
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward steps hide every earlier panel, not just the one before. This keeps
                // exactly one panel visible even if the visibility states get out of step.
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.VISIBLE);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.VISIBLE);
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding all three earlier panels here leaves rl4, the last panel, as the only one
                // showing.
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                rl3.setVisibility(View.GONE);
                rl4.setVisibility(View.VISIBLE);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() takes this intro off the back stack, so pressing back in
                // MainActivityUser does not bring it back.
                startActivity(new Intent(StartUser.this, MainActivityUser.class));
                finish();
            }
        });
    }

    /**
     * The empty body swallows the back key, so the user can neither leave nor return to an earlier
     * panel. Only button4 exits.
     */
    @Override
    public void onBackPressed() {
    }
}
