/*
 * Covers screens that no code path reaches, each started through start, which first checks that
 * the manifest resolves the intent. Page screens must show non-empty text and close from the
 * toolbar's navigation button. Onboarding screens are stepped through panel by panel, and sign-up
 * step 1 is checked for its empty-code refusal and its 180-second resend countdown. start is
 * shared with SearchScreensTest.
 */
package com.zenlebex.karpaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlebex.karpaye.GetStartedExpert.StartExpert;
import com.zenlebex.karpaye.GetStartedUser.StartUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The static screens that no code starts: pages, onboarding panels and sign-up step 1, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Test
    public void aboutUsShowsItsTextAndGoesBack() {
        AboutUs about = start(AboutUs.class);
        assertShown(about.findViewById(R.id.textView83));
        assertGoesBack(about, R.id.toolbar8);
    }

    @Test
    public void lawShowsItsTextsAndGoesBack() {
        Law law = start(Law.class);
        for (int id : new int[]{R.id.textView, R.id.textView77, R.id.textView78}) assertShown(law.findViewById(id));
        assertGoesBack(law, R.id.flexible_example_toolbar);
    }

    @Test
    public void startUserStepsThroughItsPanelsToTheApplicantHome() throws Exception {
        // Person 5's session leads StartUser to the applicant home, and person 0's leads
        // StartExpert to the expert home below.
        AppRun.signIn(AppRun.backend().persons.get(5));
        AppRun.grantLocation();
        AppRun.next(stepThrough(start(StartUser.class)), MainActivityUser.class);
    }

    @Test
    public void startExpertStepsThroughItsPanelsToTheExpertHome() throws Exception {
        AppRun.signIn(AppRun.backend().persons.get(0));
        AppRun.grantLocation();
        AppRun.next(stepThrough(start(StartExpert.class)), MainActivityExpert.class);
    }

    @Test
    public void checkNumStep1RefusesAnEmptyCodeAndLeadsToStep2() {
        CheckNumStep1 step1 = start(CheckNumStep1.class);
        // An empty code is refused with a toast and starts nothing.
        step1.findViewById(R.id.button8).performClick();
        assertEquals("کد اعتبار سنجی خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        ((EditText) step1.findViewById(R.id.editText5)).setText("5555");
        step1.findViewById(R.id.button8).performClick();
        AppRun.next(step1, CheckNumStep2.class);
    }

    @Test
    public void checkNumStep1AllowsResendOnlyAfterItsCountdownAndGoesBackToLogin() {
        CheckNumStep1 step1 = start(CheckNumStep1.class);
        TextView counter = step1.findViewById(R.id.textView56);
        // The countdown starts at 180 seconds, and resend is refused while it runs.
        assertTrue(counter.getText().toString().startsWith("حداکثر تا 180 ثانیه"));
        step1.findViewById(R.id.button7).performClick();
        assertEquals("تا اتمام زمان صبور باشید.", ShadowToast.getTextOfLatestToast());
        // idleFor advances the looper's virtual clock, so 179 seconds pass at once; the text then
        // reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(counter.getText().toString().startsWith("حداکثر تا 1 ثانیه"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At zero the counter uses a different format, with a padded 00 between extra spaces.
        assertTrue(counter.getText().toString().startsWith("حداکثر تا  00  ثانیه"));
        step1.findViewById(R.id.button7).performClick();
        assertEquals("پیامک مجدد ارسال شد", ShadowToast.getTextOfLatestToast());
        // Back here starts Login instead of only closing the screen.
        step1.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the screen by its intent, which resolves only for an activity the manifest registers. */
    static <T extends Activity> T start(Class<T> c) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        // resolveActivity returns null for an activity the manifest does not register, which fails
        // the assert.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks through the four panels, checking that one shows at a time and back is ignored; returns the finished screen. */
    private static Activity stepThrough(Activity start) {
        // Panels and buttons are parallel arrays: while panel i shows, button i moves on.
        int[] panels = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4};
        int[] buttons = {R.id.button11, R.id.button12, R.id.button13, R.id.button14};
        for (int i = 0; i < 4; i++) {
            // Exactly panel i is visible at each step.
            for (int j = 0; j < 4; j++) assertEquals(i == j, start.findViewById(panels[j]).getVisibility() == View.VISIBLE);
            assertShown(start.findViewById(new int[]{R.id.textView65, R.id.textView66, R.id.textView67, R.id.textView68}[i]));
            // Back is ignored at every panel, so the screen must not be finishing.
            start.onBackPressed();
            assertFalse(start.isFinishing());
            start.findViewById(buttons[i]).performClick();
        }
        // The last panel's button finishes the screen.
        assertTrue(start.isFinishing());
        return start;
    }

    private static void assertShown(TextView text) {
        // Text is trimmed, so whitespace-only text fails.
        assertFalse(text.getText().toString().trim().isEmpty());
    }

    /** Taps the toolbar's navigation button, which must close the screen. */
    private static void assertGoesBack(Activity screen, int toolbarId) {
        Toolbar toolbar = screen.findViewById(toolbarId);
        // Every ImageButton child is clicked; the toolbar's navigation button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }
}
