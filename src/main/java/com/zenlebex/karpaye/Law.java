/*
 * Shows the law layout with the Persian font applied to its three text views, and the toolbar's
 * navigation icon goes back.
 */
package com.zenlebex.karpaye;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class Law extends AppCompatActivity {

    Typeface font1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.law);
        installing();
        OnClick();
    }

    /**
     * Runs after setContentView, because findViewById only finds views in the layout that has
     * already been inflated.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");
        TextView textView = findViewById(R.id.textView);
        textView.setTypeface(font1);
        TextView textView2 = findViewById(R.id.textView77);
        textView2.setTypeface(font1);
        TextView textView3 = findViewById(R.id.textView78);
        textView3.setTypeface(font1);
    }

    /**
     * The navigation icon calls onBackPressed, which by default finishes this activity.
     */
    void OnClick(){
        Toolbar toolbar = findViewById(R.id.flexible_example_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
