/*
 * Builds one onboarding page from a shared layout. It shows a fixed drawable sized to the full
 * screen width at half that height, and a text view holding the second of four stored Persian
 * passages in a font loaded from assets. onCreateView assigns root before calling installing(),
 * because installing() finds its text view through root.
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

public class FragmentUser2 extends Fragment {
    Typeface font1;
    /**
     * Holds four passages at indices 0 to 3; installing() reads only index 1.
     */
    String strArrayUser[] = {"کارپایه چی هست و چیکار میکنه؟\n" +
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
            " پس از توافق با مشتریتون که میتونه هم تلفنی باشه هم حضوری کارتون را انجام بدید و درآمد کسب کنید ", "دیگه اینکه\n" +
            "\n" +
            "کارپایه از شما هیچ درصدی نمیگیرد، یعنی هر چی درمیارید مال خودتونه و در تعداد کارها هم محدودیتی وجود ندارد\n" +
            "(مگه داریم!!؟؟؟)\n" +
            "\n" +
            "ما نرخ برای زحمت شما تعیین نمیکنیم چون کار را شما میبینید و انجام میدهید نه ما، ولی انصاف را فراموش نکنید\n" +
            "\n" +
            "پس از اتمام کار مشتری به کار و اخلاق شما امتیاز میده، پس هرجوری شده رضایت مشتری را بدست بیارین تا کارهای بعدی با سرعت و تعداد بیشتری بهتون پیشنهاد شود", "تازه چون اپلیکیشن کارپایه از روی نقشه شما را به نزدیکترین مشتری معرفی میکنه دیگه لازم نیست کلی مسافت دور را توی شهر طی کنید تا به محل مشتریتون برای کار برسید، یعنی کار بیشتر تو زمان کمتر\n" +
            "\n" +
            "در ضمن وقتی کاری را انجام میدهید ممکنه دوباره همان جا کار جدیدی بهتون پیشنهاد بشه\n" +
            "\n" +
            "راستی اپلیکیشن توی کل کشور کار میکنه یعنی لازم نیست کلی منتظر بمونید تا این برنامه توی شهر و یا روستای شما بیاد و هر جایی که هستید میتونید درآمد کسب کنید حتی توی سفر", "بله که هست\n" +
            "دیگه کسی به شما نمیگه سابقه کار ندارید\n" +
            "\n" +
            "اگر تجربه کافی ندارید یا تخصصی خاص ندارید و یا تازه فارغ التحصیل شدین هم میتوانید درآمد کسب کنید فقط و فقط کافیه هنگام ثبت نام، گزینه من کارپایه هستم را فعال کنید\n" +
            "\n" +
            "این یعنی اینکه شما پایه هر کاری هستید و حاضرین در قبال خدمات خاصی که مشتری، تلفنی با شما توافق میکنه وقت بگذارید و درآمد کسب کنید. مثلا برای مشتریتون که وقت نداره خرید منزلشو انجام بدید و یا حیوان خانگی اش را به گردش ببرید و … به همین راحتی پول در بیارید"};
    /**
     * Set in onCreateView and read by installing(), so it stays null until the layout has been
     * inflated.
     */
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the container to the fragment framework,
        // which adds the returned view itself.
        root = inflater.inflate(R.layout.fragment, container, false);

        installing();

        ImageView imageView = root.findViewById(R.id.imageView24);
        imageView.setImageResource(R.drawable.expert_2);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the display size in pixels; getActivity() is non-null here because
        // onCreateView runs while the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Image spans the full screen width with a 2:1 aspect ratio
        imageView.getLayoutParams().width = width;
        // Integer division sets the height, so a 1080 px wide screen gives 540 px, and 1081 px
        // also gives 540. The params are changed before the view's first layout pass, which picks
        // them up.
        imageView.getLayoutParams().height = width / 2;

        return root;
    }

    void installing() {
        // The font is loaded again each time the view is created; createFromAsset throws if the
        // asset path does not exist.
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobileFaNum.ttf");
        TextView textView1 = root.findViewById(R.id.textView102);
        textView1.setTypeface(font1);
        // Index 1 picks the second passage of the array.
        textView1.setText(strArrayUser[1]);


    }

}
