/*
 * Exercises the search, map and location screens, each launched through StaticScreensTest.start so
 * the manifest must register it. The search tests sign in a backend person and wait for the
 * screen's own category list to fill from the server. They then drive the search box through type
 * and row, which re-read the RecyclerView rows after each text change. pickPlumber holds the
 * checks both search screens share and leaves the map intent queued for the caller. The location
 * tests grant permission, feed readings through AppRun.fix and count the listeners on the
 * LocationManager shadow to see which screens register and release updates.
 */
package com.zenlebex.karpaye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The search, map and location screens that no code starts, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Test
    public void searchListsServerCategoriesAndLeadsToTheMapSearch() throws Exception {
        AppRun.signIn(AppRun.backend().persons.get(5));
        AppRun.grantLocation();
        Search search = StaticScreensTest.start(Search.class);
        // The reading is fed after start, once the screen is set up; the distance text asserted at
        // the end is measured against this point.
        AppRun.fix(search, 35.7, 51.341);
        // The supplier polls the screen's own category list, so the filter checks in pickPlumber
        // run on server data and not on an empty list.
        pickPlumber(search, () -> !search.arrCategoryName.isEmpty());
        MapsActivity map = AppRun.next(search, MapsActivity.class);
        // SearchKarpaye's test expects "1" here, so this extra is what differs between the two
        // searches that lead to MapsActivity.
        assertEquals("", map.getIntent().getStringExtra("karpaye"));
        // Markers are looked up only after the loading overlay is gone; clicking earlier could
        // meet an empty marker list, and get(0) would throw.
        AppRun.waitFor(() -> map.rl_load.getVisibility() == View.GONE);
        map.googleMap.performMarkerClick(map.googleMap.getMarkers().get(0));
        // The expected text depends on the distance between marker 0 and the reading given at the
        // start, so changing either coordinate changes this string.
        assertEquals("فاصله از شما 56 متر", map.textViewDistance.getText().toString());
    }

    @Test
    public void searchKarpayeListsServerCategoriesWithoutLocationAndLeadsToTheKnowItAllMapSearch() throws Exception {
        AppRun.signIn(AppRun.backend().persons.get(5));
        SearchKarpaye search = StaticScreensTest.start(SearchKarpaye.class);
        pickPlumber(search, () -> !search.arrCategoryName.isEmpty());
        // Permission is granted only after the categories have been listed, filtered and picked,
        // so all of that ran without it.
        AppRun.grantLocation();
        assertEquals("1", AppRun.next(search, MapsActivity.class).getIntent().getStringExtra("karpaye"));
    }

    @Test
    public void testFiltersItsListAsTextIsTyped() throws Exception {
        // Fully qualified because the simple name Test is taken by the JUnit annotation imported
        // above.
        com.zenlebex.karpaye.Test test = StaticScreensTest.start(com.zenlebex.karpaye.Test.class);
        // Creating this screen starts MyService, which the shadow records as the next started
        // service.
        assertEquals(MyService.class.getName(), shadowOf(test).getNextStartedService().getComponent().getClassName());
        // A one-letter query lists nothing, the same two-letter minimum that pickPlumber checks on
        // the search screens.
        assertEquals(Arrays.asList(), type(test, "ن"));
        assertEquals(Arrays.asList("نصاب کولر", "نصاب پرده", "نصاب سرویس آشپزخانه"), type(test, "نصاب"));
        assertEquals(Arrays.asList("جوشکاری"), type(test, "جو"));
        // After the list shrinks, row 0 must sit at the very top, so the list has not been left
        // scrolled.
        assertEquals(0, row(test, 0).getTop());
        Spanned row = (Spanned) row(test, 0).getText();
        ForegroundColorSpan blue = null;
        // Only a span of exactly this colour counts; if several match, the loop keeps the last
        // one.
        for (ForegroundColorSpan span : row.getSpans(0, row.length(), ForegroundColorSpan.class))
            if (span.getForegroundColor() == 0xFF1AB9FA) blue = span;
        // The coloured range, trimmed, must equal the whole category name, so the highlight covers
        // the full match and not just the typed part.
        assertEquals("جوشکاری", row.subSequence(row.getSpanStart(blue), row.getSpanEnd(blue)).toString().trim());
    }

    @Test
    public void showMapSetsUpItsMapOnlyWithLocationPermission() {
        // Without the location permission the screen leaves googleMap null instead of setting up
        // its map.
        assertNull(StaticScreensTest.start(ShowMap.class).googleMap);
        AppRun.grantLocation();
        ShowMap show = StaticScreensTest.start(ShowMap.class);
        CameraPosition camera = show.googleMap.getCameraPosition();
        // The camera target is compared to 1e-9 degrees and the zoom exactly, so any change to the
        // screen's start position or zoom shows up here.
        assertEquals(35.6970118, camera.target.latitude, 1e-9);
        assertEquals(51.2097334, camera.target.longitude, 1e-9);
        assertEquals(13f, camera.zoom, 0);
    }

    @Test
    public void test1ReportsTheLocationFixesFedToIt() {
        AppRun.grantLocation();
        Test1 test1 = StaticScreensTest.start(Test1.class);
        // The toast appears once the location client has connected during setup, before any
        // reading is fed.
        assertEquals("Connected!", ShadowToast.getTextOfLatestToast());
        Button button = test1.findViewById(R.id.btnMyLocation);
        assertTrue(button.isEnabled());
        // Each reading adds one list item formatted as latitude,longitude through
        // double-to-string, so 35.70 is listed as 35.7.
        AppRun.fix(test1, 35.70, 51.40);
        AppRun.fix(test1, 35.71, 51.41);
        ListView list = test1.findViewById(R.id.lvLocationsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("35.7,51.4", list.getAdapter().getItem(0));
        assertEquals("35.71,51.41", list.getAdapter().getItem(1));
        // The click shows the latest reading, not the first one, on the button.
        button.performClick();
        assertEquals("[ LAT: 35.71, LON: 51.41", button.getText().toString());
    }

    @Test
    public void test1LeftWhileConnectingStartsNoUpdatesAndItsButtonWaitsForEachConnection() {
        AppRun.grantLocation();
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        ActivityController<Test1> c = Robolectric.buildActivity(Test1.class).create().start();
        // Stopping before the main looper runs means the connection is reported only after stop,
        // and no update listener may be registered then.
        c.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
        c.restart().start();
        shadowOf(Looper.getMainLooper()).idle();
        Button button = c.get().findViewById(R.id.btnMyLocation);
        // After a full restart and an idle looper, the connection arrives and enables the button.
        assertTrue(button.isEnabled());
        c.stop().restart().start();
        // No idle here, so the new connection has not been reported yet and the button must stay
        // disabled until it is.
        assertFalse(button.isEnabled());
    }

    @Test
    public void searchMapAndHomeReleaseTheirLocationListenerWhenClosed() throws Exception {
        AppRun.signIn(AppRun.backend().persons.get(5));
        AppRun.grantLocation();
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The LocationManager is shared across iterations, so a listener leaked by an earlier
        // screen would make the next screen's count 2 and fail.
        for (Class<? extends Activity> screen : Arrays.asList(Search.class, ShowMap.class, MainActivityUser.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            // setup runs create through resume, after which each screen must hold exactly one
            // listener.
            assertEquals(1, shadowOf(lm).getRequestLocationUpdateListeners().size());
            c.pause().stop().destroy();
            // The screen's name is the failure message, so a failing count names the screen that
            // kept its listener.
            assertEquals(screen.getName(), 0, shadowOf(lm).getRequestLocationUpdateListeners().size());
        }
    }

    /** Waits for the server's categories, checks the filter (children only, two letters at least), then picks the plumber. */
    private static void pickPlumber(Activity search, BooleanSupplier loaded) throws Exception {
        // A word shared by two child categories lists both; a one-letter query lists nothing; a
        // longer prefix narrows the list to the single category picked.
        AppRun.waitFor(loaded);
        assertEquals(Arrays.asList("برقکار ساختمان", "نقاش ساختمان"), type(search, "ساختمان"));
        assertEquals(Arrays.asList(), type(search, "ل"));
        assertEquals(Arrays.asList("لوله کش"), type(search, "لوله"));
        // The click queues the map intent; peek leaves it in place so the caller's AppRun.next can
        // still take it.
        row(search, 0).performClick();
        Intent map = shadowOf(search).peekNextStartedActivity();
        assertEquals("لوله کش", map.getStringExtra("name"));
        // catIds and catNames are parallel lists: the plumber's id is read at the index of its
        // name, and "11" matches the id SplashTest reads for it.
        List<String> ids = map.getStringArrayListExtra("catIds");
        assertEquals("11", ids.get(map.getStringArrayListExtra("catNames").indexOf("لوله کش")));
        // After a pick, the search box is cleared and the list emptied.
        assertEquals("", ((EditText) search.findViewById(R.id.editText8)).getText().toString());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rcycle)).getAdapter().getItemCount());
    }

    /** Types the text into the screen's search box and returns the rows listed. */
    private static List<String> type(Activity screen, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.editText8)).setText(text);
        RecyclerView list = screen.findViewById(R.id.rcycle);
        List<String> rows = new ArrayList<>();
        // The item count is read again on each pass, and each row's text is trimmed before it is
        // compared.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(row(screen, i).getText().toString().trim());
        return rows;
    }

    private static TextView row(Activity screen, int position) throws InterruptedException {
        // The cast holds only while each row view the adapter binds is a TextView.
        return (TextView) AppRun.row(screen.findViewById(R.id.rcycle), position);
    }
}
