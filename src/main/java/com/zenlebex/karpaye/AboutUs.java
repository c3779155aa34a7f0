/*
 * Shows a static screen from the about_us layout, applies a bundled font asset to one text view,
 * and makes the toolbar's navigation icon act as the back button. onCreate must set the content
 * view before installing and OnClick run, because both look up views in it.
 */
package com.zenlebex.karpaye;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class AboutUs extends AppCompatActivity {
    Typeface font1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        installing();
        OnClick();
    }
    void installing()
    {
        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");

        TextView textView=(TextView)findViewById(R.id.textView83);
        textView.setTypeface(font1);
    }
    void OnClick()
    {

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar8);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        })
        ;



    }

}
