/*
 * Shows the first page of a user introduction: an image scaled to the screen width and the first
 * of four text passages, set in the app's bundled font. The constructor fills the passage array,
 * then onCreateView inflates the layout and calls installing to fill the text, so root must be set
 * before installing runs.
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

public class FragmentUser1 extends Fragment {
    Typeface font1;
    /**
     * Holds four passages, but this fragment displays only index 0.
     */
    String[] strArrayUser;
    View root;
    public FragmentUser1(){
        strArrayUser=new String[]{"کارپایه چی هست و چیکار میکنه؟\n" +
                "\n" +
                "خیلی ساده است\n" +
                "\n" +
                "فرض کنید شما برای تعمیر لوله آب منزل خود یک لوله کش نیاز دارید. و یا میخواهید برای شرکتتون یک مهندس استخدام کنید\n" +
                "\n" +
                "خوب! وارد برنامه کارپایه میشین و فقط مینویسین که چی میخواین، مثلا لوله کش یا مهندس\n" +
                "\n" +
                "بعدش …….",
                "بعدش اینکه\n" +
                        "\n" +
                        "هر کسی که با این عناوین در اطراف شما آماده به کار هست روی نقشه بهتون نشان داده میشه\n" +
                        "\n" +
                        "حالا شما با هر کدام که خواستید میتونید تماس بگیرید و به هرکی که دوست داشتید کارتون را بدید که انجام بده\n" +
                        "\n" +
                        "اینجوری قیمت ها و یا رزومه ها رو هم میتوانید با هم مقایسه کنید",
                "دیگه اینکه کارپایه\n" +
                        "\n" +
                        "ارزان تره\n" +
                        "چون کارپایه از افراد بابت کاری که برای شما انجام میدهند هیچ درصدی نمیگیره و قیمت را هم خودتون توافق میکنید. و استفاده از برنامه هم برای شما کاملا رایگانه\n" +
                        "\n" +
                        "سریعتره\n" +
                        "چون کارپایه روی نقشه نزدیکترین افراد را به شما نشان میدهد و فاصله اونها تا شما را بهتون میگه کاراتون سریعتر انجام میشه",
                "بله که هست\n" +
                        "\n" +
                        "تازه کارپایه یه امکان ویژه هم داره که اگه شما بدنبال کسی بودید که براتون کار خاصی انجام بده که توی ۷ هزار عنوان شغلی ما نبود میتونین گزینه من یک کارپایه میخوام را انتخاب کنید\n" +
                        "\n" +
                        "اون وقت کسایی که وقتشون آزاده به شما نشان داده میشن تا کارهای شما را انجام بدهند مثلا برای شما خرید کنند و یا حیوان خانگی شما را به گردش ببرند و …"
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root has to be assigned before installing, which looks up its text view through it.
        root=inflater.inflate(R.layout.fragment,container,false);
        installing();
        ImageView imageView=(ImageView)root.findViewById(R.id.imageView24);
        imageView.setImageResource(R.drawable.user_1);

        DisplayMetrics dm = new DisplayMetrics();
        // Pixel sizes come from the hosting activity's display; getActivity is non-null here
        // because the fragment is attached while its view is created.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The width fills the screen and the height is half of it, giving a 2:1 shape; on a
        // 1080-pixel-wide screen the image becomes 1080 by 540.
        imageView.getLayoutParams().width=width;
        imageView.getLayoutParams().height=width/2;
        return root;
    }
    /**
     * Loads the font from assets on each view creation and writes the first passage into the text
     * view; this needs both root and an attached activity.
     */
    void installing(){
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textView=(TextView)root.findViewById(R.id.textView102);
        textView.setTypeface(font1);
        textView.setText(strArrayUser[0]);
    }

}
