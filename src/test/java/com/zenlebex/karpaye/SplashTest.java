/*
 * Covers the launch path through Splash. It checks the launcher intent, category loading into
 * Splash's static lists, and the version and active checks against Backend.app. It also checks the
 * stored-token check that routes through Login to a home screen, and the location and network
 * dialogs that come before the version check. start grants location and sets Splash up,
 * toNextScreen waits until Splash has started another activity, and dialog waits until a dialog is
 * showing.
 */
package com.zenlebex.karpaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherIntentStartsSplashShowingItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent's component, so the test checks that the
        // manifest's launcher entry is Splash.
        Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(c, launch).setup().get();
        assertEquals(Splash.class, splash.getClass());
        WebView web = splash.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void categoriesLoadAndWithoutTokenTheVersionCheckLeadsToLogin() throws Exception {
        AppRun.backend();
        // The category lists are static, so they are replaced here; otherwise entries from an
        // earlier start in the same run could already meet the size check.
        Splash.arrCategoryName = new ArrayList<>();
        Splash splash = toNextScreen(start());
        // The backend serves 10 categories; the wait ends once all of them are stored.
        AppRun.waitFor(() -> Splash.arrCategoryName.size() == 10);
        int i = Splash.arrCategoryName.indexOf("لوله کش");
        assertEquals("11", Splash.arrCategoryId.get(i));
        // The three static lists are parallel: the plumber's id and parent sit at the same index
        // as its name.
        assertEquals("1", Splash.arrCategoryParent.get(i));
        Login login = AppRun.next(splash, Login.class);
        assertTrue(splash.isFinishing());
        // With no stored token, Login starts nothing further.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void higherRequiredVersionShowsTheUpdateDialogAndNotRequiredGoesOn() throws Exception {
        Backend b = AppRun.backend();
        // A newer version marked required stops Splash at the update dialog instead of moving on.
        b.app.version = 2;
        b.app.required = 1;
        Splash splash = start();
        Dialog d = dialog();
        assertEquals("ورژن جدید برنامه", text(d, R.id.textView_titr));
        // The update button opens Splash.urlPay in a browser through ACTION_VIEW; the exit button
        // then finishes Splash.
        d.findViewById(R.id.button12).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Splash.urlPay, browser.getDataString());
        d.findViewById(R.id.button13).performClick();
        assertTrue(splash.isFinishing());

        // The same newer version without the required flag lets Splash go on to Login.
        b.app.required = 0;
        AppRun.next(toNextScreen(start()), Login.class);
    }

    @Test
    public void inactiveAppShowsTheClosedDialogWithExitOnly() throws Exception {
        AppRun.backend().app.active = 0;
        Splash splash = start();
        Dialog d = dialog();
        assertEquals("برنامه در دسترس نیست", text(d, R.id.textView_titr));
        // For a closed app the update button is hidden, leaving exit as the only way out.
        assertEquals(View.GONE, d.findViewById(R.id.button12).getVisibility());
        d.findViewById(R.id.button13).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void acceptedStoredTokenPassesLoginToTheHomeOfItsType() throws Exception {
        Backend b = AppRun.backend();
        // Person 0 holds an expert session and person 5 an applicant session; both pass through
        // Login before reaching their home.
        AppRun.signIn(b.persons.get(0));
        AppRun.next(AppRun.next(toNextScreen(start()), Login.class), MainActivityExpert.class);
        AppRun.signIn(b.persons.get(5));
        AppRun.next(AppRun.next(toNextScreen(start()), Login.class), MainActivityUser.class);
    }

    @Test
    public void unacceptableProfileReplyClearsTheSession() throws Exception {
        Backend b = AppRun.backend();
        AppRun.signIn(b.persons.get(0));
        // Changing the server's token makes the stored one unacceptable to the backend.
        b.persons.get(0).token = "x" + b.persons.get(0).token;
        Login login = AppRun.next(toNextScreen(start()), Login.class);
        // The session is cleared by writing an empty token and active "0", not by removing the
        // keys.
        assertEquals("", AppRun.prefs().getString("token", null));
        assertEquals("0", AppRun.prefs().getString("active", null));
        // Splash opens Login once, and that Login opens no home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void deniedLocationIsNotAskedForAgainOnEachReturn() throws Exception {
        AppRun.backend();
        ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
        // The first request is captured; after a denial, pause and resume must not ask again, so
        // the last request stays the same object.
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        c.pause().resume();
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    @Test
    public void gpsOffAndOfflineGatesShowTheirDialogsBeforeTheVersionCheck() throws Exception {
        AppRun.backend();
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, Splash shows its location dialog first; the exit-labelled button only
        // closes that dialog and Splash still goes on to Login.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Splash splash = start();
        assertEquals("موقعیت یاب دستگاه", text(dialog(), R.id.textView_titr));
        dialog().findViewById(R.id.button13).performClick();
        AppRun.next(toNextScreen(splash), Login.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved so it can be restored for the retry and for later tests.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        splash = start();
        Dialog offline = dialog();
        // Retrying while offline keeps the dialog open; after the network returns, the same retry
        // closes it and Splash moves on.
        offline.findViewById(R.id.textView3).performClick();
        assertTrue(offline.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.findViewById(R.id.textView3).performClick();
        assertTrue(!offline.isShowing());
        AppRun.next(toNextScreen(splash), Login.class);
    }

    /** Starts Splash as launched with the location permission granted. */
    static Splash start() {
        AppRun.grantLocation();
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    static Splash toNextScreen(Splash splash) throws InterruptedException {
        AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    static Dialog dialog() throws InterruptedException {
        // Both conditions are needed, since the latest dialog may be an earlier one that was
        // already dismissed.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
