/*
 * Runs the verification-code screen: it styles its views, wires the two buttons and runs a
 * once-per-second countdown on a Handler. The countdown and the resend button share f_trySendCode,
 * which becomes true only when num reaches zero, so the resend button's toast changes after the
 * timer ends. Submitting checks only that the code field is not empty before opening
 * CheckNumStep2.
 */
package com.zenlebex.karpaye;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class CheckNumStep1 extends AppCompatActivity {
    TextView textViewStep,textViewCounter,textViewOtherNum;
    EditText editTextCheckNum;
    Button buttonSubmit,buttonTry;
    Typeface font1;
    /**
     * Remaining countdown in milliseconds; 180000 gives 180 seconds, lowered by 1000 per tick
     * until it equals 0.
     */
    int num = 180000;
    /**
     * Set only by the countdown once num hits 0; read by the resend button to choose its toast.
     */
    boolean f_trySendCode = false;
    /**
     * Created during construction on the activity's thread, so the countdown Runnable runs there
     * and can update views directly.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_num_step1);
        // installing must run before OnClick and counter_down, since both use the views it looks
        // up.
        installing();
        OnClick();
        counter_down();
    }
    void installing(){
        font1 = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobileFaNum.ttf");

        textViewStep = (TextView)findViewById(R.id.textView53);
        textViewStep.setTypeface(font1);
        textViewCounter = (TextView)findViewById(R.id.textView56);
        textViewCounter.setTypeface(font1);
        textViewOtherNum = (TextView)findViewById(R.id.textView57);
        textViewOtherNum.setTypeface(font1);
        editTextCheckNum = (EditText)findViewById(R.id.editText5);
        editTextCheckNum.setTypeface(font1);
        buttonSubmit = (Button)findViewById(R.id.button8);
        buttonSubmit.setTypeface(font1);
        buttonTry = (Button)findViewById(R.id.button7);
        buttonTry.setTypeface(font1);

        String mystring = new String("شماره را اشتباه وارد کردید ؟ ورود با یک شماره دیگر");
        SpannableString content = new SpannableString(mystring);
        // Underlines the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
        textViewOtherNum.setText(content);
    }
    void OnClick() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text moves on to the next step.
                if (editTextCheckNum.getText().toString().length() > 0) {
                    Intent intent = new Intent(CheckNumStep1.this, CheckNumStep2.class);
                    startActivity(intent);
                }
                else
                    Toast.makeText(CheckNumStep1.this, "کد اعتبار سنجی خود را وارد نمایید", Toast.LENGTH_SHORT).show();
            }
        });
        buttonTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // In both branches this only shows a toast; it never resets num or restarts the
                // Handler.
                if (f_trySendCode == true) {
                    Toast.makeText(CheckNumStep1.this, "پیامک مجدد ارسال شد", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(CheckNumStep1.this, "تا اتمام زمان صبور باشید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    void counter_down() {
        // post runs the first tick at once, so 180 seconds shows immediately; each later tick is
        // rescheduled with postDelayed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int sec = num/1000;
                int min = (num/60000)%60;


                textViewCounter.setText("حداکثر تا "+""+sec+""+" ثانیه دیگر یک کد چهار رقمی بـرای شـما پیامک میشود کد ارسالی را در کادر بالا وارد کنید ");
                // At num 0 the text just set is replaced by a fixed 00 version and the flag is
                // raised. Returning without postDelayed ends the loop, so the counter runs 181
                // ticks, from 180 down to 0.
                if(num==0){
                    try {
                        f_trySendCode = true;
                        textViewCounter.setText("حداکثر تا "+""+" 00  "+"ثانیه دیگر یک کد چهار رقمی بـرای شـما پیامک میشود کد ارسالی را در کادر بالا وارد کنید ");
                        handler.removeCallbacks(this);
                        return;
                    } catch ( Exception ignore ) {
                    }
                }
                // Reached only while num is above 0; because num starts at a multiple of 1000, it
                // lands exactly on 0 instead of skipping past it.
                num -= 1000;
                handler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the Runnable does not update views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Opens Login instead of the default back behaviour; this activity is not finished and
        // stays in the back stack.
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }
}
