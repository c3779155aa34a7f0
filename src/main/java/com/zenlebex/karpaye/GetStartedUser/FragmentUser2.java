/*
 * Builds one page of a getting-started walkthrough. onCreateView inflates R.layout.fragment into
 * root, then calls installing(), which looks up textView102 in root, gives it the bundled Persian
 * font and sets the second entry of userTexts as its text. After that, imageView24 gets the user_2
 * drawable and is sized to the full screen width, with half that width as its height. installing()
 * must run after root is assigned, because it finds its view through root.
 */
package com.zenlebex.karpaye.GetStartedUser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlebex.karpaye.R;

public class FragmentUser2 extends Fragment {

    /**
     * The inflated page layout, assigned in onCreateView; installing() reads it, so it must not be
     * null when installing() is called.
     */
    View root;
    Typeface font1;
    /**
     * Four Persian paragraphs held in a fixed array; this page shows only index 1, so any index
     * used must stay between 0 and 3.
     */
    String[] userTexts = {


            "کارپایه چی هست و چیکار میکنه؟\n" +
                    "\n" +
                    "خیلی ساده است\n" +
                    "\n" +
                    "فرض کنید شما برای تعمیر لوله آب منزل خود یک لوله کش نیاز دارید. و یا میخواهید برای شرکتتون یک مهندس استخدام کنید\n" +
                    "\n" +
                    "خوب! وارد برنامه کارپایه میشین و فقط مینویسین که چی میخواین، مثلا لوله کش یا مهند" +
                    "س" +
                    "\n" +
                    "\n" +
                    "بعدش \u2026\u2026.",

            "بعدش اینکه" +
                    "\n" +
                    "\n" +
                    "هر کسی که با این عناوین در اطراف شما آماده به کار هست روی نقشه بهتون نشان داده میشه" +
                    "\n" +
                    "\n" +
                    "حالا شما با هر کدام که خواستید میتونید تماس بگیرید و به هرکی که دوست داشتید کارتون را بدید که انجام بده" +
                    "\n" +
                    "\n" +
                    "اینجوری قیمت ها و یا رزومه ها رو هم میتوانید با هم مقایسه کنید",

            "دیگه اینکه کارپایه" +
                    "\n" +
                    "\n" +
                    "ارزان تره" +
                    "\n" +
                    "چون کارپایه از افراد بابت کاری که برای شما انجام میدهند هیچ درصدی نمیگیره و قیمت را هم خودتون توافق میکنید. و استفاده از برنامه هم برای شما کاملا رایگانه" +
                    "\n" +
                    "\n" +
                    "سریعتره" +
                    "\n" +
                    "چون کارپایه روی نقشه نزدیکترین افراد را به شما نشان میدهد و فاصله اونها تا شما را بهتون میگه کاراتون سریعتر انجام میشه",

            "بله که هست" +
                    "\n" +
                    "\n" +
                    "تازه کارپایه یه امکان ویژه هم داره که اگه شما بدنبال کسی بودید که براتون کار خاصی انجام بده که توی ۷ هزار عنوان شغلی ما نبود میتونین گزینه من یک کارپایه میخوام را انتخاب کنید" +
                    "\n" +
                    "\n" +
                    "اون وقت کسایی که وقتشون آزاده به شما نشان داده میشن تا کارهای شما را انجام بدهند مثلا برای شما خرید کنند و یا حیوان خانگی شما را به گردش ببرند و …"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment, container, false);

        // Called only after root is set, since installing() resolves textView102 through root.
        installing();

        ImageView imageView = (ImageView) root.findViewById(R.id.imageView24);
        imageView.setImageResource(R.drawable.user_2);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the pixel size of the display through the hosting activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        imageView.getLayoutParams().width = width;
        // Gives the image a 2:1 box, e.g. a 1080 px wide screen yields 1080 x 540; integer
        // division rounds down, so 1081 also gives 540.
        imageView.getLayoutParams().height = width / 2;

        return root;
    }

    void installing() {
        // The font is loaded from the app's assets folder each time the view is created.
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textView102 = (TextView) root.findViewById(R.id.textView102);
        textView102.setTypeface(font1);
        // Index 1 selects the second paragraph of userTexts.
        textView102.setText(userTexts[1]);

    }
}
