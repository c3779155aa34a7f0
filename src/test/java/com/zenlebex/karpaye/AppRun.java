package com.zenlebex.karpaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageDecoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helpers: the replacement backend, the stored sign-in, and running the main looper. */
final class AppRun {

    /** The backend of stubs/, started on the port surefire reserved, with data.json's fresh state. */
    static Backend backend() throws Exception {
        Backend.start(Integer.getInteger("karpaye.port"));
        return Backend.reset();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE);
    }

    /** Stores the session that a verified code leaves for this person. */
    static void signIn(Backend.Person p) {
        prefs().edit().putString("token", p.token).putString("active", "1").putString("phone", p.phone)
                .putString("type", p.type == null ? "" : p.type).commit();
    }

    /** Runs the main looper, letting its clock advance, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts, as the system would, the activity that {@code from} started, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** A GPS fix handed to the device 10 s after the last one, as its location provider would. */
    static void fix(Activity a, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at this position, once it is laid out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Fills Splash's category lists from assets/categories.json, as the launch does. */
    static void loadCategories() throws InterruptedException {
        Robolectric.buildActivity(Splash.class).create();
        waitFor(() -> !Splash.arrCategoryName.isEmpty());
    }

    /** Robolectric's legacy graphics decode no file that ImageView.setImageURI opens on SDK 35: this decodes the file's bytes instead. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) throws IOException {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(fd);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) image.write(buffer, 0, read);
            return nCreate(image.toByteArray(), 0, image.size(), preferAnimation, source);
        }
    }
}
