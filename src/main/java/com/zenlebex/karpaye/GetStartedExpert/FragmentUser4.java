/*
 * Builds one page of a swipeable introduction: it inflates a shared layout, fills its image with a
 * fixed drawable scaled to the screen, and fills its text view with one Persian text block in a
 * bundled font. onCreateView inflates the layout into root first, then calls installing, which
 * reads that same root to style and fill the text, so the order of those two steps matters.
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

public class FragmentUser4 extends Fragment {

    /**
     * Assigned in onCreateView and read by installing; it is null until the layout has been
     * inflated.
     */
    View root;
    Typeface font1;

    /**
     * Four text blocks held in display order; this fragment only ever reads the entry at index 3,
     * the last one.
     */
    String[] strArrayUser = new String[]{
            "کارپایه چی هست و چیکار میکنه؟" + "\n\n" + "خیلی ساده است" + "\n\n" +"شمایی که دنبال کار و یا شغل دوم میگردی" + "\n\n "+
                    "خیلی راحت و بی دردسر در برنامه ثبت نام میکنید" + "\n\n "+"وقت هایی که بیکار هستید گزینه فعال کردن را در برنامه روشن میکیند، یعنی وقت کار کردنتون دست خودتونه،" + "\n\n"+

                    "هرکسی هرکاری در هر شهری و در نزدیکی شما داشته باشه و بیاد تو برنامه شما را توی نقشه گوشی خودش میبینه و با شما تماس میگیره" + "\n\n "+
                    "پس از توافق با مشتریتون که میتونه هم تلفنی باشه هم حضوری کارتون را انجام بدید و درآمد کسب کنید ",

            "دیگه اینکه" + "\n\n" + "کارپایه از شما هیچ درصدی نمیگیرد، یعنی هر چی درمیارید مال خودتونه و در تعداد کارها هم محدودیتی وجود ندارد"+
                    "\n(مگه داریم!!؟؟؟" +")"+ "\n\n"+
                    "ما نرخ برای زحمت شما تعیین نمیکنیم چون کار را شما میبینید و انجام میدهید نه ما، ولی انصاف را فراموش نکنید" + "\n\n" +
                    "پس از اتمام کار مشتری به کار و اخلاق شما امتیاز میده، پس هرجوری شده رضایت مشتری را بدست بیارین تا کارهای بعدی با سرعت و تعداد بیشتری بهتون پیشنهاد شود",

            "تازه چون اپلیکیشن کارپایه از روی نقشه شما را به نزدیکترین مشتری معرفی میکنه دیگه لازم نیست کلی مسافت دور را توی شهر طی کنید تا به محل مشتریتون برای کار برسید،" + " یعنی کار بیشتر تو زمان کمتر" + "\n\n" +
                    "در ضمن وقتی کاری را انجام میدهید ممکنه دوباره همان جا کار جدیدی بهتون پیشنهاد بشه" +"\n\n"+
                    "راستی اپلیکیشن توی کل کشور کار میکنه یعنی لازم نیست کلی منتظر بمونید تا این برنامه توی شهر و یا روستای شما بیاد و هر جایی که هستید میتونید درآمد کسب کنید حتی توی سفر",

            "بله که هست" +"\n"+ "دیگه کسی به شما نمیگه سابقه کار ندارید" + "\n\n" +

                    "اگر تجربه کافی ندارید یا تخصصی خاص ندارید و یا تازه فارغ التحصیل شدین هم میتوانید درآمد کسب کنید"+ " فقط و فقط کافیه هنگام ثبت نام، گزینه من کارپایه هستم را فعال کنید"+ "\n\n" + "این یعنی اینکه شما پایه هر کاری هستید و حاضرین در قبال خدمات خاصی که مشتری، تلفنی با شما توافق میکنه وقت بگذارید و درآمد کسب کنید." +
                    " مثلا برای مشتریتون که وقت نداره خرید منزلشو انجام بدید و یا حیوان خانگی اش را به گردش ببرید و …" +" به همین راحتی پول در بیارید"

    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        root = inflater.inflate(R.layout.fragment, container, false);

        // Must run after root is inflated, because installing looks up its text view through root.
        installing();

        // The image and text view ids come from the shared fragment layout, so both must exist in
        // it or findViewById returns null.
        ImageView imageView = root.findViewById(R.id.imageView24);
        imageView.setImageResource( R.drawable.expert_4);

        // Reads the full display size in pixels so the image can be sized from the screen rather
        // than from its container.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The image fills the screen width at a 2:1 ratio; for example, a 1080-pixel-wide screen
        // gives 1080 by 540.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = width/2;

        return root;
    }





    void installing(){
        // Loaded from assets each time the view is created; if the path is absent from assets,
        // createFromAsset throws.
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textView = root.findViewById(R.id.textView102);
        textView.setTypeface(font1);
        // Index 3 selects the fourth and final block of the array.
        textView.setText(strArrayUser[3]);

    }



}
