/*
 * Lets the person choose whether to continue as an expert or as a user before onboarding.
 * installing styles the texts, builds two coloured HTML labels and looks up the two cards. OnClick
 * then gives each card a listener that stores the choice in strType, sends it as the "type" extra
 * to the matching view-pager screen, and finishes this activity. The toolbar's navigation button
 * and the back key both open Login.
 */
package com.zenlebex.karpaye;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.karpaye.GetStartedExpert.StartExpertViewPager;
import com.zenlebex.karpaye.GetStartedUser.StartUserViewPager;

public class ChoseUser extends AppCompatActivity {
    TextView textView, textViewHelp, textViewExpert, textViewUser;
    Typeface font1;
    CardView cardViewExpert, cardViewUser;
    /**
     * Holds the chosen role, "user" or "expert"; installing presets "user", and each card click
     * overwrites it just before sending it on.
     */
    String strType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_user);
        installing();
        // OnClick must follow installing, because the card fields stay null until installing finds
        // them.
        OnClick();
    }

    void installing() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileFaNum.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar4);
        // The navigation icon starts Login without finishing this screen, the same as
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoseUser.this, Login.class);
                startActivity(intent);
            }
        });

        textView = (TextView) findViewById(R.id.textView49);
        textView.setTypeface(font1);
        textViewExpert = (TextView) findViewById(R.id.textView50);
        textViewExpert.setTypeface(font1);
        textViewUser = (TextView) findViewById(R.id.textView51);
        textViewUser.setTypeface(font1);
        textViewHelp = (TextView) findViewById(R.id.textView52);
        textViewHelp.setTypeface(font1);

        TextView textView96 = (TextView) findViewById(R.id.textView96);
        textView96.setTypeface(font1);
        TextView textView97 = (TextView) findViewById(R.id.textView97);
        textView97.setTypeface(font1);

        String mystring = new String("برای انتخاب راهنمایی نیاز دارم");
        SpannableString content = new SpannableString(mystring);
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewHelp.setText(content);

        // Html.fromHtml turns these font tags into colour spans: the role word in the middle gets
        // #1AB9FA, and the words around it get #022F58.
        String textExpert = "<font color=#022F58>من یک</font> <font color=#1AB9FA> متخصص </font><font color=#022F58>هستم</font>";
        String textUser = "<font color=#022F58>من یک</font> <font color=#1AB9FA> متقاضی </font><font color=#022F58>هستم</font>";
        textViewUser.setText(Html.fromHtml(textUser));
        textViewExpert.setText(Html.fromHtml(textExpert));
        // The arguments are left, top, right and bottom; only the right slot gets circule_null,
        // and 0 means no drawable.
        textViewExpert.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circule_null, 0);
        textViewUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circule_null, 0);
        strType = "user";

        cardViewExpert = (CardView) findViewById(R.id.cardViewExpert);
        cardViewUser = (CardView) findViewById(R.id.cardViewUser);
    }

    void OnClick() {
        cardViewExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strType = "expert";
                Intent intent = new Intent(ChoseUser.this, StartExpertViewPager.class);
                // The role is sent under the key "type"; both card handlers use this same key.
                intent.putExtra("type", strType);
                startActivity(intent);
                // finish removes this chooser from the back stack, so pressing back from the pager
                // does not return here.
                finish();
            }
        });
        cardViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strType = "user";
                Intent intent = new Intent(ChoseUser.this, StartUserViewPager.class);
                intent.putExtra("type", strType);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens a new Login instance instead of finishing, so this chooser stays underneath
        // it.
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }
}
