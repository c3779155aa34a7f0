/*
 * Builds one onboarding page by inflating the shared fragment layout into root and then filling
 * two of its views. onCreateView stores the inflated view in root before calling installing(),
 * which needs root to find its text view and gets a custom font and the third of the four text
 * blocks. The image then gets a fixed picture and is resized to the full screen width at half that
 * height.
 */
package com.zenlebex.karpaye.GetStartedExpert;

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

/**
 * Only one of the four entries in strArrayUser is ever shown, chosen by a fixed index in
 * installing().
 */
public class FragmentUser3 extends Fragment {
    View root;//This variable loads fragment.xml
    /**
     * Set in installing() on each onCreateView call, so it is null until the first view is
     * created.
     */
    Typeface font1;
//-----------------------------------------------
String [] strArrayUser={
"کارپایه چی هست و چیکار میکنه؟\n" +
        "\n" +
        "خیلی ساده است\n" +
        "\n" +
        "شمایی که دنبال کار و یا شغل دوم میگردی\n" +
        "\n" +
        " خیلی راحت و بی دردسر در برنامه ثبت نام میکنید\n" +
        "\n" +
        " وقت هایی که بیکار هستید گزینه فعال کردن را در برنامه روشن میکنید، یعنی وقت کار کردنتون دست خودتونه،\n" +
        "\n" +
        "هرکسی هرکاری در هر شهری و در نزدیکی شما داشته باشه و بیاد تو برنامه شما را توی نقشه گوشی خودش میبینه و با شما تماس میگیره\n" +
        "\n" +
        " پس از توافق با مشتریتون که میتونه هم تلفنی باشه هم حضوری کارتون را انجام بدید و درآمد کسب کنید ",



        "دیگه اینکه\n" +
                "\n" +
                "کارپایه از شما هیچ درصدی نمیگیرد، یعنی هر چی درمیارید مال خودتونه و در تعداد کارها هم محدودیتی وجود ندارد\n" +
                "(مگه داریم!!؟؟؟)\n" +
                "\n" +
                "ما نرخ برای زحمت شما تعیین نمیکنیم چون کار را شما میبینید و انجام میدهید نه ما، ولی انصاف را فراموش نکنید\n" +
                "\n" +
                "پس از اتمام کار مشتری به کار و اخلاق شما امتیاز میده، پس هرجوری شده رضایت مشتری را بدست بیارین تا کارهای بعدی با سرعت و تعداد بیشتری بهتون پیشنهاد شود",

"تازه چون اپلیکیشن کارپایه از روی نقشه شما را به نزدیکترین مشتری معرفی میکنه دیگه لازم نیست کلی مسافت دور را توی شهر طی کنید تا به محل مشتریتون برای کار برسید، یعنی کار بیشتر تو زمان کمتر\n" +
        "\n" +
        "در ضمن وقتی کاری را انجام میدهید ممکنه دوباره همان جا کار جدیدی بهتون پیشنهاد بشه\n" +
        "\n" +
        "راستی اپلیکیشن توی کل کشور کار میکنه یعنی لازم نیست کلی منتظر بمونید تا این برنامه توی شهر و یا روستای شما بیاد و هر جایی که هستید میتونید درآمد کسب کنید حتی توی سفر",

        "بله که هست\n" +
                "دیگه کسی به شما نمیگه سابقه کار ندارید\n" +
                "\n" +
                "اگر تجربه کافی ندارید یا تخصصی خاص ندارید و یا تازه فارغ التحصیل شدین هم میتوانید درآمد کسب کنید فقط و فقط کافیه هنگام ثبت نام، گزینه من کارپایه هستم را فعال کنید\n" +
                "\n" +
                "این یعنی اینکه شما پایه هر کاری هستید و حاضرین در قبال خدمات خاصی که مشتری، تلفنی با شما توافق میکنه وقت بگذارید و درآمد کسب کنید. مثلا برای مشتریتون که وقت نداره خرید منزلشو انجام بدید و یا حیوان خانگی اش را به گردش ببرید و … به همین راحتی پول در بیارید"};




//-----------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        //fragment.xml puts on root(below code) then root view returns
        root = inflater.inflate(R.layout.fragment, container, false);
        // This must follow the inflate call because installing() looks up its view through root;
        // called earlier, root would still be null.
        installing();
//--------------------------------------------------
        ImageView imageView = root.findViewById(R.id.imageView24);
        imageView.setImageResource(R.drawable.expert_3);
//--------------------------------------------------
//calculation of  real Height and Width of Phone Window or here Activity Window
        DisplayMetrics dm = new DisplayMetrics();
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached to an activity.
        getActivity().
                getWindowManager().
                getDefaultDisplay().
                getMetrics(dm);

        int deviceHeight = dm.heightPixels,
                deviceWidth = dm.widthPixels;

        // The size comes from the display in pixels, so on a screen 1080 pixels wide the image
        // becomes 1080 by 540, a fixed 2:1 box whatever the layout file declares.
        imageView.getLayoutParams().width = deviceWidth;
        imageView.getLayoutParams().height = (deviceWidth)/2;
//--------------------------------------------------
        return root;
    }
//-----------------------------------------------
    void installing()
    {
        // The font file is read from the app's assets on every view creation rather than cached
        // across instances.
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textView3 = root.findViewById(R.id.textView102);
        textView3.setTypeface(font1);
        // Index 2 picks the third of the four strings; any index outside 0 to 3 would throw
        // ArrayIndexOutOfBoundsException.
        textView3.setText(strArrayUser[2]);    }
//-----------------------------------------------
}
