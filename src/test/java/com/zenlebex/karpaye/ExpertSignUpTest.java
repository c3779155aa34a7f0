/*
 * Robolectric tests walk a new expert through sign-up against the Backend stub. The path runs from
 * the intro pager through the step 2 personal form to step 3, where skills are chosen and a
 * package is bought. The tests check the toasts for each refused input and the fields stored on
 * the stub's Person. Payment is followed by pausing step 3, fetching the payment page and
 * resuming, which makes the screen read the outcome. The static helpers step3, browse, pick and
 * fill are also used by ExpertHomeTest.
 */
package com.zenlebex.karpaye;

import static com.zenlebex.karpaye.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zenlebex.karpaye.GetStartedExpert.StartExpertViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import backend.Backend;

/**
 * Robolectric runs the activities, dialogs and toasts inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertSignUpTest {

    @Test
    public void signUpOpensStep2WhichSendsTheProfileAndOpensStep3() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(5);
        signIn(p);
        grantLocation();
        StartExpertViewPager pager = Robolectric.buildActivity(StartExpertViewPager.class).setup().get();
        // Four clicks on button18 page through the intro pager, and the last one opens step 2.
        for (int page = 0; page < 4; page++) {
            pager.findViewById(R.id.button18).performClick();
        }
        next(pager, CheckNumStep2.class);
        // Step 2 can also be reached from the user home screen through textView9.
        MainActivityUser home = Robolectric.buildActivity(MainActivityUser.class).setup().get();
        home.findViewById(R.id.textView9).performClick();
        CheckNumStep2 step2 = next(home, CheckNumStep2.class);
        fill(step2, "رضا", "کاظمی", "1370", "نقاش ساختمان");
        // radioButton8 is the choice stored as gender "1".
        step2.findViewById(R.id.radioButton8).performClick();
        step2.findViewById(R.id.button19).performClick();
        // Sending the form is asynchronous, so the stub's fields are compared only after step 2
        // finishes.
        waitFor(step2::isFinishing);
        assertEquals(Arrays.asList("رضا", "کاظمی", "1370", "1", "نقاش ساختمان"), Arrays.asList(p.fname, p.lname, p.birthday, p.gender, p.description));
        next(step2, CheckNumStep3.class);
    }

    @Test
    public void step2RefusesEmptyOrWrongInputAndSendsNothing() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(5);
        signIn(p);
        CheckNumStep2 step2 = Robolectric.buildActivity(CheckNumStep2.class).setup().get();
        // 121 copies of one letter, one more than the 120-character limit on the description.
        String longText = new String(new char[121]).replace('\0', 'ب');
        // Each row holds name, family name, year, description and the expected toast. The rows
        // follow the order of the form's checks. The single space in row two shows that a blank
        // family name is refused, and row four fails because no gender is chosen yet.
        String[][] cases = {{"", "کاظمی", "1370", "", "نام خود را وارد نمایید"}, {"رضا", " ", "1370", "", "نام خانوادگی خود را وارد نمایید"},
                {"رضا", "کاظمی", "137", "", "سال تولد را 4 رقمی وارد نمایید"}, {"رضا", "کاظمی", "1370", "", "جنسیت خود را انتخاب نمایید"}};
        for (String[] c : cases) {
            fill(step2, c[0], c[1], c[2], c[3]);
            step2.findViewById(R.id.button19).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        step2.findViewById(R.id.radioButton9).performClick();
        fill(step2, "رضا", "کاظمی", "1370", longText);
        step2.findViewById(R.id.button19).performClick();
        assertEquals("حداکثر توضیحات 120 کاراکتر می باشد.", ShadowToast.getTextOfLatestToast());
        // The first name is unchanged on the server, so no refused form was sent.
        assertEquals("سارا", p.fname);
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void step3PicksSkillsWithinTheDefaultPackageAndBuysIt() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(5);
        ActivityController<CheckNumStep3> c = step3(p);
        CheckNumStep3 step3 = c.get();
        step3.findViewById(R.id.button9).performClick();
        assertEquals("حداقل یک مهارت را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView box = step3.findViewById(R.id.autoCompleteTextView);
        // A Latin letter typed into the box is removed and a toast asks for Persian.
        box.setText("لوa");
        assertEquals("لطفا فارسی تایپ نمایید ", ShadowToast.getTextOfLatestToast());
        assertEquals("لو", box.getText().toString());
        pick(box, "لوله کش");
        pick(box, "جوشکاری");
        pick(box, "باغبانی");
        RecyclerView skills = step3.findViewById(R.id.rcycle);
        assertEquals(3, skills.getAdapter().getItemCount());
        // The default package allows three skills, so a fourth pick is refused.
        pick(box, "برق خودرو");
        assertEquals("تعداد مهارتهای انتخاب شده شما بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        step3.findViewById(R.id.switch3).performClick();
        assertFalse(((Checkable) step3.findViewById(R.id.switch3)).isChecked());
        // Clicking row 1 removes that skill, and the next pick lands in row 2.
        row(skills, 1).performClick();
        pick(box, "برق خودرو");
        assertEquals("برق خودرو", ((TextView) row(skills, 2).findViewById(R.id.button10)).getText().toString());
        step3.findViewById(R.id.button9).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("50000 تومان", ((TextView) pay.findViewById(R.id.textView71)).getText().toString().trim());
        assertEquals(b.packages.get(0).description, ((TextView) pay.findViewById(R.id.textView72)).getText().toString());
        pay.findViewById(R.id.button15).performClick();
        Intent browser = shadowOf(step3).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Splash.urlPay + "factor/payment?type=package&type_id=1&token=" + p.uniqueCode, browser.getDataString());
        // Step 3 is stopped while the payment page is fetched and resumed afterwards. On resume it
        // reads the payment result, which here is failure because nothing marked it paid, and then
        // finishes.
        c.pause().stop();
        browse(browser.getDataString());
        c.restart().start().resume();
        waitFor(() -> "پرداخت ناموفق".equals(ShadowToast.getTextOfLatestToast()) && step3.isFinishing());
        // The chosen skills are stored even though the payment failed.
        assertEquals(Arrays.asList(11, 31, 22), p.categories);
        next(step3, MainActivityExpert.class);
        b.down = true; // no package list comes, so the switch and the submit button, which read it, stay off
        CheckNumStep3 waiting = Robolectric.buildActivity(CheckNumStep3.class).setup().get();
        assertFalse(waiting.findViewById(R.id.switch3).isEnabled());
        assertFalse(waiting.findViewById(R.id.button9).isEnabled());
    }

    @Test
    public void knowItAllAloneIsEnoughAndAPaidPaymentRunsTheSuccessPath() throws Exception {
        Backend.Person p = backend().persons.get(5);
        ActivityController<CheckNumStep3> c = step3(p);
        CheckNumStep3 step3 = c.get();
        TextView title = step3.findViewById(R.id.textView59);
        step3.findViewById(R.id.switch3).performClick();
        // Turning the switch on shows an explanation dialog and lowers the skill limit in the
        // title to 2.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textView60).isShown());
        assertTrue(title.getText().toString().contains("2"));
        step3.findViewById(R.id.button9).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button15).performClick();
        c.pause().stop();
        browse(shadowOf(step3).getNextStartedActivity().getDataString());
        p.type = "1"; // the payment is marked paid here, by test code alone
        c.restart().start().resume();
        waitFor(() -> "پرداخت موفق، حساب کاربری شما بعد از تایید مدیر فعال میگردد".equals(ShadowToast.getTextOfLatestToast()));
        // A paid result also stores type "1" in the preferences.
        assertEquals("1", prefs().getString("type", ""));
        assertEquals("1", p.knowItAll);
    }

    /** Signs in, opens step 3 and waits for the default package's skill limit. */
    static ActivityController<CheckNumStep3> step3(Backend.Person p) throws InterruptedException {
        signIn(p);
        grantLocation();
        loadCategories();
        // setup() returns the controller, so tests can later drive pause, stop and restart
        // themselves.
        ActivityController<CheckNumStep3> c = Robolectric.buildActivity(CheckNumStep3.class).setup();
        waitFor(() -> ((TextView) c.get().findViewById(R.id.textView59)).getText().toString().contains("3"));
        return c;
    }

    /** Fetches a page as the browser would and returns its text. */
    static String browse(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream a single token; an empty body would make
            // next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static void pick(AutoCompleteTextView box, String skill) throws InterruptedException {
        // The first two characters are typed because that is the default threshold at which
        // AutoCompleteTextView starts filtering.
        box.setText(skill.substring(0, 2));
        waitFor(() -> box.getAdapter().getCount() > 0);
        for (int i = 0; i < box.getAdapter().getCount(); i++)
            if (box.getAdapter().getItem(i).equals(skill)) {
                box.showDropDown();
                ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).performItemClick(i);
                return;
            }
        // The test fails with the skill's name if the box never offers it.
        fail(skill);
    }

    /**
     * Every call writes all four fields, so an empty string clears the value left by the previous
     * case.
     */
    static void fill(CheckNumStep2 step2, String name, String family, String year, String desc) {
        ((EditText) step2.findViewById(R.id.editText11)).setText(name);
        ((EditText) step2.findViewById(R.id.editText12)).setText(family);
        ((EditText) step2.findViewById(R.id.editText13)).setText(year);
        ((EditText) step2.findViewById(R.id.editText14)).setText(desc);
    }
}
