/*
 * Robolectric tests drive the expert-side screens against the Backend stub that AppRun's backend()
 * returns. The screens covered are the home screen, profile editing, payment history, the two
 * package lists and the drawer. Each test signs a person in and builds an activity. It then clicks
 * views and uses waitFor until the stub's Person fields or the visible text change, because server
 * replies arrive after the click or the setup call returns. The static helpers home,
 * assertPackages, waitForPicture and text are shared across tests. Skill picking and page fetching
 * come from ExpertSignUpTest.
 */
package com.zenlebex.karpaye;

import static com.zenlebex.karpaye.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

/**
 * Robolectric simulates activities, toasts, dialogs and permission requests inside the JVM, so no
 * device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHomeTest {

    /**
     * Person 0 starts active, so the toggle first offers to deactivate. Each click flips the
     * person's activeLocation on the server between "1" and "0", and the label and the status line
     * follow.
     */
    @Test
    public void verifiedExpertSwitchesAvailabilityReportsFixesAndSearches() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(0);
        MainActivityExpert home = home(p);
        assertEquals("لوله کش,برقکار ساختمان", text(home, R.id.textView2));
        assertEquals(b.helpText, text(home, R.id.textView5));
        Button toggle = home.findViewById(R.id.button2);
        assertEquals("غیرفعال کردن", toggle.getText().toString());
        toggle.performClick();
        // The label is only checked after the stub's field has changed, since the click sends a
        // request and the screen updates on the reply.
        waitFor(() -> "0".equals(p.activeLocation));
        assertEquals("فعال کردن", toggle.getText().toString());
        assertTrue(text(home, R.id.textView3).contains("غیرفعال"));
        toggle.performClick();
        waitFor(() -> "1".equals(p.activeLocation));
        assertFalse(text(home, R.id.textView3).contains("غیرفعال"));
        // Each location fix given to the home screen should reach the server; the following waits
        // check that the stored coordinates moved to the new values.
        fix(home, 35.75, 51.40);
        waitFor(() -> p.lat == 35.75 && p.lng == 51.40);
        fix(home, 35.76, 51.45);
        waitFor(() -> p.lat == 35.76 && p.lng == 51.45);
        // Only the longitude differs from the previous fix, so the wait checks the longitude
        // alone.
        fix(home, 35.76, 51.50);
        waitFor(() -> p.lng == 51.50);
        toggle.performClick();
        waitFor(() -> "0".equals(p.activeLocation));
        // The search field opens the user's home screen with its drawer hidden; pressing back
        // there finishes it.
        home.findViewById(R.id.editText23).performClick();
        MainActivityUser search = next(home, MainActivityUser.class);
        assertEquals(View.INVISIBLE, search.findViewById(R.id.drawer).getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /**
     * This test does not grant location before building the activity, so the screen has to ask for
     * it. The permission result callback is then invoked by hand with the request's own code and
     * permissions.
     */
    @Test
    public void firstLaunchWithoutLocationAsksForItAndReportsFixesOnceGranted() throws Exception {
        Backend.Person p = backend().persons.get(0);
        signIn(p);
        MainActivityExpert home = Robolectric.buildActivity(MainActivityExpert.class).setup().get();
        // The full name appearing in the title is the sign that the profile reply has been
        // applied.
        waitFor(() -> text(home, R.id.textView).equals(p.fname + " " + p.lname));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        grantLocation();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(home, 35.75, 51.40);
        waitFor(() -> p.lat == 35.75 && p.lng == 51.40);
    }

    /**
     * Persons 3 and 4 are the unverified and the expired experts of the stub. A click on the
     * toggle must only show a toast and must change nothing on the server.
     */
    @Test
    public void unverifiedAndExpiredExpertsCannotGoActive() throws Exception {
        Backend b = backend();
        Backend.Person unverified = b.persons.get(3);
        MainActivityExpert home = home(unverified);
        // The unverified expert is warned as soon as the home screen has loaded.
        assertEquals("حساب کاربری شما تایید نشده", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.button2).performClick();
        assertEquals("حساب کاربری شما غیرفعال است پس از تایید مدیریت شروع به فعالیت کنید", ShadowToast.getTextOfLatestToast());
        Backend.Person expired = b.persons.get(4);
        home = home(expired);
        // For the expired expert, loading the home screen itself sets activeLocation to "0".
        waitFor(() -> "0".equals(expired.activeLocation));
        home.findViewById(R.id.button2).performClick();
        assertEquals("حساب کابری شما به پایان رسیده لطفا حساب خود را تمدید نمایید", ShadowToast.getTextOfLatestToast());
        // The unverified person's flag is still "1", which shows the refused click sent no update.
        assertEquals("1", unverified.activeLocation);
    }

    /**
     * Person 1's package allows the number shown in textView36. Picks past the limit raise a toast
     * and leave the list unchanged. Removing a row frees room for the next pick.
     */
    @Test
    public void profileLoadsAndEditsSkillsWithinThePackage() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(1);
        signIn(p);
        // The autocomplete box only offers skills after the category list is loaded.
        loadCategories();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        RecyclerView skills = profile.findViewById(R.id.rcycle);
        // The skills adapter is set only once the profile reply arrives, so the text checks wait
        // for it.
        waitFor(() -> skills.getAdapter() != null);
        assertEquals("مریم احمدی", text(profile, R.id.editText2));
        assertEquals(p.birthday, text(profile, R.id.editText7));
        assertEquals(p.description, text(profile, R.id.editText3));
        assertEquals("مهارت های من حداکثر: 1", text(profile, R.id.textView36));
        waitForPicture(profile, "woman.png");
        AutoCompleteTextView box = profile.findViewById(R.id.autoCompleteTextView2);
        ExpertSignUpTest.pick(box, "لوله کش");
        assertEquals(3, skills.getAdapter().getItemCount());
        ExpertSignUpTest.pick(box, "جوشکاری");
        assertEquals("تعداد مهارت های انتخاب شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        assertEquals(3, skills.getAdapter().getItemCount());
        // Clicking row 0 drops that skill, so the pick refused just before now goes through.
        row(skills, 0).performClick();
        ExpertSignUpTest.pick(box, "جوشکاری");
        profile.findViewById(R.id.button20).performClick();
        waitFor(() -> "ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // The saved categories are compared in list order.
        assertEquals(Arrays.asList(32, 11, 13), p.categories);
        p.token = ""; // the server no longer knows this session and refuses the update
        profile.findViewById(R.id.button20).performClick();
        // A refused update shows the generic error toast rather than the success one.
        waitFor(() -> "متاسفانه خطایی رخ داده".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Person 0's package leaves no room for another skill until the know-it-all switch is turned
     * off. Turning it off frees the slot and saves knowItAll as "0".
     */
    @Test
    public void profileCountsKnowItAllAsOneOfThePackagesSkills() throws Exception {
        Backend.Person p = backend().persons.get(0);
        signIn(p);
        loadCategories();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The label ending in "0" marks that the limit has been read from the server.
        waitFor(() -> text(profile, R.id.textView36).endsWith("0"));
        AutoCompleteTextView box = profile.findViewById(R.id.autoCompleteTextView2);
        ExpertSignUpTest.pick(box, "جوشکاری");
        assertEquals("تعداد مهارت های انتخاب شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.switchCompat).performClick();
        ExpertSignUpTest.pick(box, "جوشکاری");
        profile.findViewById(R.id.button20).performClick();
        waitFor(() -> "0".equals(p.knowItAll));
        assertEquals(Arrays.asList(11, 12, 13), p.categories);
    }

    /**
     * Runs with AppRun.FileImageDecoder as a shadow. Both the gallery route and the camera route
     * must end with the chosen picture in the profile circle.
     */
    @Test
    @Config(shadows = AppRun.FileImageDecoder.class)
    public void profilePhotoButtonAsksForStorageThenShowsEachCroppedPick() throws Exception {
        signIn(backend().persons.get(1));
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        waitForPicture(profile, "woman.png");
        profile.findViewById(R.id.flexible_example_fab).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Request code 1 belongs to the storage request. It asks for two permissions, so two grant
        // results are passed back.
        assertEquals(1, asked.requestCode);
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Item 1 of the source dialog starts the gallery pick; item 0, used below, asks for the
        // camera permission with request code 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery result carries a file URI into the stub's uploads folder.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(Backend.DIR + "/uploads/man.png"))));
        waitForPicture(profile, "man.png");
        profile.findViewById(R.id.flexible_example_fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The bytes are written to the output URI that the screen put in the camera intent, as a
        // camera app would. The screen reads that URI when the result comes back with no data.
        try (OutputStream out = profile.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File(Backend.DIR + "/uploads/woman.png").toPath()));
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        waitForPicture(profile, "woman.png");
    }

    /** Waits until the profile circle shows the colour of this picture of stubs/backend/uploads, give or take the crop's JPEG. */
    static void waitForPicture(Profile profile, String file) throws InterruptedException {
        ImageView avatar = profile.findViewById(R.id.circleImageView3);
        // The reference colour is taken from the source file at the same point (32, 32) that is
        // read from the shown bitmap.
        int pixel = BitmapFactory.decodeFile(Backend.DIR + "/uploads/" + file).getPixel(32, 32);
        waitFor(() -> {
            if (!(avatar.getDrawable() instanceof BitmapDrawable)) return false;
            int shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(32, 32);
            // The loop compares each 8-bit channel of the ARGB int, at shifts 0, 8, 16 and 24, and
            // allows a difference of 2. For example, shown 0xFF807F7E against 0xFF808080 passes:
            // blue differs by 2 and green by 1. A blue of 0x7D would fail.
            for (int shift = 0; shift < 32; shift += 8) if (Math.abs((shown >> shift & 255) - (pixel >> shift & 255)) > 2) return false;
            return true;
        });
    }

    /**
     * The list must hold two factors: the succeeded one added straight into the stub here, and one
     * for package 4 that fetching the payment page records as failed.
     */
    @Test
    public void paymentHistoryShowsTheServersFactors() throws Exception {
        Backend b = backend();
        Backend.Person p = b.persons.get(0);
        signIn(p);
        Backend.Factor paid = new Backend.Factor();
        paid.personId = p.id;
        paid.typeName = "تمدید یک ماهه";
        paid.status = "succeed";
        paid.faPaymentDate = "1402/10/01 10:00";
        b.factors.add(paid);
        // Fetching the payment page, as a browser would, makes the stub record a factor for that
        // package.
        ExpertSignUpTest.browse(Splash.urlPay + "factor/payment?type=package&type_id=4&token=" + p.uniqueCode);
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        RecyclerView list = payment.findViewById(R.id.rcycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("ارتقا به پنج مهارت", ((TextView) row(list, 0).findViewById(R.id.textView84)).getText().toString());
        assertEquals("ناموفق", ((TextView) row(list, 0).findViewById(R.id.textView85)).getText().toString());
        assertEquals("موفق", ((TextView) row(list, 1).findViewById(R.id.textView85)).getText().toString());
        assertEquals("1402/10/01 10:00", ((TextView) row(list, 1).findViewById(R.id.textView86)).getText().toString());
        RecyclerView.ViewHolder failedRow = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(failedRow, 1); // the row is reused for the succeeded factor, as scrolling does
        // The rebound holder shows the new status, so no text is left over from the failed row.
        assertEquals("موفق", ((TextView) failedRow.itemView.findViewById(R.id.textView85)).getText().toString());
    }

    /**
     * The expiry date shown comes from MainActivityExpert.faExpired, which must be in yyyy/mm/dd
     * form with a year starting 14.
     */
    @Test
    public void extendPeriodListsBasicPackagesAndOpensThePaymentPage() throws Exception {
        Backend.Person p = backend().persons.get(0);
        MainActivityExpert home = home(p);
        home.findViewById(R.id.textView10).performClick();
        ExtendPeriod extend = next(home, ExtendPeriod.class);
        assertTrue(MainActivityExpert.faExpired.matches("14\\d\\d/\\d\\d/\\d\\d"));
        assertTrue(text(extend, R.id.textView89).contains(MainActivityExpert.faExpired));
        // The basic packages start at id 2, and the first row's id is what goes into the payment
        // link.
        assertPackages(extend, p, "تمدید یک ماهه", "30,000 تومان", "تمدید سه ماهه", "80,000 تومان", 2);
    }

    @Test
    public void extraPacketListsAdvancePackagesAndOpensThePaymentPage() throws Exception {
        Backend.Person p = backend().persons.get(0);
        MainActivityExpert home = home(p);
        home.findViewById(R.id.textView113).performClick();
        // The advance packages start at id 4.
        assertPackages(next(home, ExtraPacket.class), p, "ارتقا به پنج مهارت", "40,000 تومان", "ارتقا به هشت مهارت", "70,000 تومان", 4);
    }

    @Test
    public void drawerReachesTheSharedScreensAndLogoutRestartsSplash() throws Exception {
        Backend.Person p = backend().persons.get(0);
        MainActivityExpert home = home(p);
        // The two arrays run in parallel: the item at index i must start screens[i], and both of
        // the first two items open Profile.
        int[] items = {R.id.textView112, R.id.textView7, R.id.textView8, R.id.textView11, R.id.textView12};
        Class<?>[] screens = {Profile.class, Profile.class, Payment.class, Message.class, ReportProblem.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The rules and about items start a screen that gets the page address in its "url" extra.
        home.findViewById(R.id.textView14).performClick();
        assertEquals(Splash.urlPay + "rule", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        home.findViewById(R.id.textView13).performClick();
        assertEquals(Splash.urlPay + "about", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        home.findViewById(R.id.textView16).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        // In the logout dialog, button13 leaves the stored token in place.
        home.findViewById(R.id.textView15).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button13).performClick();
        assertEquals(p.token, prefs().getString("token", ""));
        home.findViewById(R.id.textView15).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button12).performClick();
        // The "x" defaults mean this sum is empty only if both keys are still stored as empty
        // strings; a removed key would add "x".
        assertEquals("", prefs().getString("token", "x") + prefs().getString("active", "x"));
        next(home, Splash.class);
        assertTrue(home.isFinishing());
    }

    /**
     * Signs in and grants location first, so the screen loads without a permission request. It
     * returns only after the full name shows, meaning the profile reply has been applied.
     */
    static MainActivityExpert home(Backend.Person p) throws InterruptedException {
        signIn(p);
        grantLocation();
        MainActivityExpert home = Robolectric.buildActivity(MainActivityExpert.class).setup().get();
        waitFor(() -> text(home, R.id.textView).equals(p.fname + " " + p.lname));
        return home;
    }

    /**
     * Checks both rows' names and trimmed prices. Submitting with no row selected must give the
     * choose-one toast. After row 0 is chosen, submitting opens the payment link with firstId and
     * the person's uniqueCode and finishes the screen.
     */
    static void assertPackages(Activity screen, Backend.Person p, String name1, String price1, String name2, String price2, int firstId)
            throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.rcycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(name1, ((TextView) row(list, 0).findViewById(R.id.textView91)).getText().toString());
        assertEquals(price1, ((TextView) row(list, 0).findViewById(R.id.textView90)).getText().toString().trim());
        assertEquals(name2, ((TextView) row(list, 1).findViewById(R.id.textView91)).getText().toString());
        assertEquals(price2, ((TextView) row(list, 1).findViewById(R.id.textView90)).getText().toString().trim());
        screen.findViewById(R.id.button17).performClick();
        assertEquals("یکی از موارد را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        screen.findViewById(R.id.button17).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Splash.urlPay + "factor/payment?type=package&type_id=" + firstId + "&token=" + p.uniqueCode, browser.getDataString());
        assertTrue(screen.isFinishing());
    }

    /**
     * The cast means the id must belong to a TextView or a subclass such as Button or EditText.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
