/*
 * Drives sign-in from Login through CheckNum against the in-process Backend from AppRun.backend,
 * whose persons, codes and tokens the tests read and change directly. checkNum, submit and opens
 * are the path each test follows. A phone is entered and sent, the test waits for CheckNum, a code
 * is entered and checked, and the test waits for the screen that follows. Assertions read the
 * stored session through AppRun.prefs, under the keys token, phone, active, type and exist_user.
 */
package com.zenlebex.karpaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void validPhoneLeadsToCheckNumWithTheSessionStored() throws Exception {
        Backend b = AppRun.backend();
        // A phone the backend has not seen leads to a new person; its session is stored as
        // inactive, with exist_user "0" and no type key at all.
        checkNum("09351234567");
        Backend.Person p = b.findByPhone("09351234567");
        assertEquals(p.token, AppRun.prefs().getString("token", null));
        assertEquals("09351234567", AppRun.prefs().getString("phone", null));
        assertEquals("0", AppRun.prefs().getString("active", null));
        assertFalse(AppRun.prefs().contains("type"));
        assertEquals("0", AppRun.prefs().getString("exist_user", null));
        // A phone already held by a backend person stores that person's type and exist_user "1"
        // instead.
        checkNum("09120000001");
        assertEquals("1", AppRun.prefs().getString("type", null));
        assertEquals("1", AppRun.prefs().getString("exist_user", null));
    }

    @Test
    public void phoneNotStartingWith09OrNot11DigitsShowsItsMessageAndSendsNothing() throws Exception {
        Backend b = AppRun.backend();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Each case pairs a bad phone with its expected toast: ten digits starting with 9, then
        // ten digits starting with 09.
        String[][] cases = {{"9121234567", "شماره همراه با 09 آغاز میشود"}, {"0912123456", "شماره همراه باید 11 رقم باشد"}};
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.editText)).setText(c[0]);
            login.findViewById(R.id.button5).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // One idle second lets any delayed dialog or request surface; the backend still holding 6
        // persons shows nothing was registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, b.persons.size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerThatCannotReachTheServerClosesItsDialogAndSaysSo() throws Exception {
        // With the backend down, the progress dialog opened by the click must be closed by the
        // time the error toast appears.
        AppRun.backend().down = true;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText("09351234567");
        login.findViewById(R.id.button5).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> "متاسفانه خطایی رخ داده".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightSmsCodeLeadsToTheScreenForNewPersonApplicantOrExpert() throws Exception {
        Backend b = AppRun.backend();
        AppRun.grantLocation();
        // A new phone leads to ChoseUser, person 6's phone to the applicant home and person 1's
        // phone to the expert home.
        String[][] cases = {{"09351234567", ChoseUser.class.getName()}, {"09120000006", MainActivityUser.class.getName()},
                {"09120000001", MainActivityExpert.class.getName()}};
        for (String[] c : cases) {
            // The stored session is cleared on each pass so one case's session cannot steer the
            // next.
            AppRun.prefs().edit().clear().commit();
            CheckNum check = checkNum(c[0]);
            submit(check, b.findByPhone(c[0]).activationCode);
            opens(check, Class.forName(c[1]).asSubclass(Activity.class));
            assertEquals("1", AppRun.prefs().getString("active", null));
            assertTrue(b.findByPhone(c[0]).activated);
        }
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        Backend b = AppRun.backend();
        CheckNum check = checkNum("09351234567");
        String code = b.findByPhone("09351234567").activationCode;
        // Picks a four-digit code that differs from the real one whichever it is.
        submit(check, code.equals("1111") ? "2222" : "1111");
        AppRun.waitFor(() -> "کد وارد شده صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(check).getNextStartedActivity());
        // A wrong code leaves the stored active flag at "0".
        assertEquals("0", AppRun.prefs().getString("active", null));
    }

    @Test
    public void threeDigitCodeIsRefusedLocallyAndPersianDigitsAreRead() throws Exception {
        Backend b = AppRun.backend();
        CheckNum check = checkNum("09351234567");
        String code = b.findByPhone("09351234567").activationCode;
        // The dialog is captured before the short submit; assertSame then shows the three-digit
        // code opened no new dialog and so sent nothing.
        Dialog loginProgress = ShadowDialog.getLatestDialog();
        submit(check, code.substring(1));
        assertEquals("کد اعتبار سنجی 4 رقمی را وارد نمایید.", ShadowToast.getTextOfLatestToast());
        assertSame(loginProgress, ShadowDialog.getLatestDialog());
        StringBuilder persian = new StringBuilder();
        // Each ASCII digit is shifted onto the Extended Arabic-Indic digits by its offset from
        // '0', so '5' becomes '۵'.
        for (char d : code.toCharArray()) persian.append((char) ('۰' + d - '0'));
        submit(check, persian.toString());
        opens(check, ChoseUser.class);
    }

    @Test
    public void resendAfterTheCountdownGetsANewCodeAndTheCheckUsesTheTokenSentWithIt() throws Exception {
        Backend b = AppRun.backend();
        CheckNum check = checkNum("09351234567");
        Backend.Person p = b.findByPhone("09351234567");
        // Resend before the countdown ends only shows the wait toast.
        check.findViewById(R.id.button7).performClick();
        assertEquals("تا پایان زمان برای ارسال کد صبور باشید.", ShadowToast.getTextOfLatestToast());
        // Clearing the code and changing the token lets the asserts below prove the resend
        // delivered a fresh pair.
        p.activationCode = null;
        p.token = new StringBuilder(p.token).reverse().toString(); // the server hands out a new token with the new code
        // Three minutes of looper time run the countdown out, after which resend is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The old token is removed so the wait below ends only when the resend reply stores the
        // new one.
        AppRun.prefs().edit().remove("token").commit();
        check.findViewById(R.id.button7).performClick();
        assertEquals("کد اعتبار سنجی مجددا ارسال شد.", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor(() -> AppRun.prefs().contains("token"));
        assertEquals(p.token, AppRun.prefs().getString("token", null));
        assertTrue(p.activationCode.matches("\\d{4}"));
        submit(check, p.activationCode);
        opens(check, ChoseUser.class);
    }

    /** Sends the phone from Login as a user does and opens the CheckNum it leads to. */
    static CheckNum checkNum(String phone) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(phone);
        login.findViewById(R.id.button5).performClick();
        // The wait ends once Login has started an activity, and Login must then be finishing
        // itself.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return AppRun.next(login, CheckNum.class);
    }

    static void submit(CheckNum check, String code) {
        ((EditText) check.findViewById(R.id.editText4)).setText(code);
        // submit does not wait; callers wait through opens or AppRun.waitFor.
        check.findViewById(R.id.button6).performClick();
    }

    static void opens(CheckNum check, Class<? extends Activity> c) throws InterruptedException {
        // Peek leaves the intent queued for AppRun.next to take and check against c.
        AppRun.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        AppRun.next(check, c);
    }
}
