/*
 * Launches the app from its launcher intent under Robolectric with native graphics and follows up
 * to three screens. For each one it prints the visible text and saves a PNG of the window under
 * target. main runs the single test through JUnitCore and exits with 0 on success, 1 otherwise.
 * Each step sets up the activity, polls up to 15 seconds for the next intent it starts, then dumps
 * the screen; a step that starts nothing ends the chain.
 */
package com.zenlebex.karpaye;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * Starts the app as a launcher would, under Robolectric, and follows it from screen to screen:
 * prints each screen's texts and writes target/screen-N-Name.png. Not a test: main() runs it.
 * The backend is the one named by -Dkarpaye.server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the launch flow does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // n counts screens up to three and also numbers the saved image files.
        for (int n = 1; intent != null && n <= 3; n++) {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            // The intent is cleared so the wait below ends early only on a new start from this
            // screen.
            intent = null;
            // Each pass advances the looper 500 ms of virtual time and sleeps 100 ms of real time
            // for replies from other threads; the 15-second limit is wall-clock time.
            for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(100);
                intent = shadowOf(a).getNextStartedActivity();
            }
            // The screen is dumped after the wait, so its text and image show whatever has loaded
            // by then.
            View root = a.getWindow().getDecorView();
            System.out.println("== " + c.getSimpleName());
            print(root);
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // The target directory must already exist, or opening the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + n + "-" + c.getSimpleName() + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static void print(View v) throws IOException {
        // An invisible view is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String page = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
        if (page != null) System.out.println("[page] " + page);
        // Robolectric draws no web page: the app's own pages are printed as text.
        if (page != null && page.startsWith("file:///android_asset/"))
            try (Scanner in = new Scanner(v.getContext().getAssets().open(page.substring(22)), "UTF-8")) {
                // substring(22) drops the 22-character asset prefix; the \A delimiter reads the
                // whole file, then the title element and all tags are removed and whitespace
                // around line breaks collapses to single newlines.
                System.out.println(in.useDelimiter("\\A").next().replaceAll("(?s)<title>.*</title>|<[^>]*>", "").replaceAll("\\s*\n\\s*", "\n").trim());
            }
        // Buttons and edit fields are TextViews too, so their texts are printed as well.
        if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(((TextView) v).getText());
        // Children are visited depth-first in layout order, so the output follows the view tree.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
