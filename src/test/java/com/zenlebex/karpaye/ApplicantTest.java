/*
 * Robolectric tests that drive the applicant side of the app against the in-process backend. Each
 * test calls backend() for fresh data, stores a session with signIn, builds activities, and
 * follows each started intent with next(), which checks its class and launches it. Replies arrive
 * asynchronously, so waitFor runs the main looper until the expected toast, view or backend value
 * appears. Tests change the backend's records or set its down flag partway through to reach the
 * empty and error paths. persons index 5 is the applicant; index 0 is the expert with id 1.
 */
package com.zenlebex.karpaye;

import static com.zenlebex.karpaye.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zenlebex.karpaye.GetStartedExpert.StartExpertViewPager;
import com.zenlebex.karpaye.GetStartedUser.StartUserViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApplicantTest {

    /** The applicant home of a signed-in person, with the location permission granted. */
    static ActivityController<MainActivityUser> home(Backend.Person p) {
        // Permission and session go in before setup, which runs create, start and resume, so both
        // are in place whenever those callbacks read them.
        grantLocation();
        signIn(p);
        return Robolectric.buildActivity(MainActivityUser.class).setup();
    }

    /**
     * Called right after a click, this reaches the dialog that click opened; a later call may
     * return a newer one.
     */
    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chooseRoleOpensThePagersAndTheApplicantPagerLeadsHome() throws Exception {
        signIn(backend().persons.get(5));
        ChoseUser chose = Robolectric.buildActivity(ChoseUser.class).setup().get();
        // The expert card opens the expert pager.
        chose.findViewById(R.id.cardViewExpert).performClick();
        next(chose, StartExpertViewPager.class);
        // A fresh chooser, so the next started intent comes from the user card's click alone.
        chose = Robolectric.buildActivity(ChoseUser.class).setup().get();
        chose.findViewById(R.id.cardViewUser).performClick();
        // Choosing the applicant role finishes the chooser.
        assertTrue(chose.isFinishing());
        StartUserViewPager pager = next(chose, StartUserViewPager.class);
        Button button = pager.findViewById(R.id.button18);
        TextView terms = pager.findViewById(R.id.textView103);
        // Three clicks move through the pages; the terms link is hidden before each click, and
        // idling lets each page change settle.
        for (int page = 0; page < 3; page++) {
            assertEquals(View.GONE, terms.getVisibility());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the third click the button carries its entry text and the terms link shows.
        assertEquals("بریم تو برنامه", button.getText().toString());
        assertEquals(View.VISIBLE, terms.getVisibility());
        terms.performClick();
        ShowWebView web = next(pager, ShowWebView.class);
        // The terms link loads the rule page under Splash.urlPay.
        assertEquals(Splash.urlPay + "rule", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // On the last page the same button leads to the applicant home.
        button.performClick();
        next(pager, MainActivityUser.class);
    }

    @Test
    public void categorySearchSuggestsPersianCategoriesAndOpensTheMap() throws Exception {
        Backend b = backend();
        // Suggestions come from Splash's loaded category lists, so they must be filled first.
        loadCategories();
        MainActivityUser home = home(b.persons.get(5)).get();
        home.findViewById(R.id.textView73).performClick();
        EditText search = home.findViewById(R.id.textView730);
        // A Latin letter is removed at once and a toast asks for Persian.
        search.setText("a");
        assertEquals("", search.getText().toString());
        assertEquals("لطفا فارسی تایپ نمایید ", ShadowToast.getTextOfLatestToast());
        // A Persian prefix filters the names down to three matches.
        search.setText("نصا");
        RecyclerView list = home.findViewById(R.id.rcycle);
        TextView second = row(list, 1).findViewById(R.id.textView93);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("نصاب پرده", second.getText().toString());
        // Tapping a suggestion opens the map with that category's id, 32, and karpaye "0".
        second.performClick();
        MapsActivity map = next(home, MapsActivity.class);
        assertEquals("32", map.strId);
        assertEquals("0", map.strKarpaye);
    }

    @Test
    public void mapShowsNearbyExpertsAndTheirCardOpensTheDetail() throws Exception {
        Backend b = backend();
        MainActivityUser home = home(b.persons.get(5)).get();
        // The fix comes before the button, so the search has a position to measure from.
        fix(home, 35.70, 51.34);
        home.findViewById(R.id.button16).performClick();
        MapsActivity map = next(home, MapsActivity.class);
        // rl_load hides once the search reply is handled, so the markers are final after this
        // wait.
        waitFor(() -> map.rl_load.getVisibility() == View.GONE);
        List<Marker> markers = map.googleMap.getMarkers();
        // Two experts come back in this order, and the second uses the man icon.
        assertEquals(2, markers.size());
        assertEquals("علی رضایی", markers.get(0).getTitle());
        assertEquals("حسن کریمی", markers.get(1).getTitle());
        assertEquals(R.drawable.place_man, markers.get(1).getIcon().getResourceId());
        // Each marker click refills card li3. One expert shows 4.55 kilometres and the nearer one
        // 106 metres, so the unit and format change with size.
        map.googleMap.performMarkerClick(markers.get(1));
        assertEquals(View.VISIBLE, map.li3.getVisibility());
        assertEquals("فاصله از شما 4.55 کیلومتر", map.textViewDistance.getText().toString());
        map.googleMap.performMarkerClick(markers.get(0));
        assertEquals("علی رضایی", map.textViewName.getText().toString());
        assertEquals("فاصله از شما 106 متر", map.textViewDistance.getText().toString());
        // The rating bar shows expert 1's average, 4.5.
        assertEquals(4.5f, map.ratingBar.getRating(), 0);
        // Picasso puts its own drawable in place once the avatar loads, so the class name marks
        // completion.
        waitFor(() -> map.imageViewAvater.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // The card opens expert 1's detail with categories joined by " ,", the phone and person
        // 0's description.
        map.li3.performClick();
        DetailKarpaye detail = next(map, DetailKarpaye.class);
        assertEquals("1", detail.strId);
        assertEquals("لوله کش ,برقکار ساختمان ", ((TextView) detail.findViewById(R.id.textView119)).getText().toString());
        assertEquals("09120000001", ((TextView) detail.findViewById(R.id.textView122)).getText().toString());
        assertEquals(b.persons.get(0).description, ((TextView) detail.findViewById(R.id.textView123)).getText().toString());
    }

    @Test
    public void genderRadiosSearchAgainAndNoExpertShowsItsMessage() throws Exception {
        Backend b = backend();
        grantLocation();
        loadCategories();
        signIn(b.persons.get(5));
        // Person 0 gains category 31 before the search, and the first search then shows two
        // markers.
        b.persons.get(0).categories.add(31);
        // The map starts directly with the extras a category pick supplies, including Splash's
        // lists.
        Intent intent = new Intent().putExtra("name", "باغبانی").putExtra("karpaye", "0")
                .putExtra("catIds", Splash.arrCategoryId).putExtra("catNames", Splash.arrCategoryName);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        waitFor(() -> map.rl_load.getVisibility() == View.GONE);
        assertEquals(2, map.googleMap.getMarkers().size());
        // Each gender radio reruns the search; woman leaves one marker with the woman icon and no
        // toast.
        map.radioButtonWoman.performClick();
        waitFor(() -> map.rl_load.getVisibility() == View.GONE);
        assertEquals(1, map.googleMap.getMarkers().size());
        assertEquals(R.drawable.place_woman, map.googleMap.getMarkers().get(0).getIcon().getResourceId());
        assertNull(ShadowToast.getLatestToast());
        // With person 0's location off, the man search returns nobody, clears the markers, and
        // toasts that nothing was found.
        b.persons.get(0).activeLocation = "0";
        map.radioButtonMan.performClick();
        waitFor(() -> map.rl_load.getVisibility() == View.GONE);
        assertEquals(0, map.googleMap.getMarkers().size());
        assertEquals("اطلاعاتی یافت نشد", ShadowToast.getTextOfLatestToast());
        // With the backend down, the wait needs both the hidden loader and the generic error
        // toast.
        b.down = true;
        map.radioButtonAllPerson.performClick();
        waitFor(() -> map.rl_load.getVisibility() == View.GONE && "متاسفانه خطایی رخ داده".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expertDetailDialsAndSendsRatingAndComment() throws Exception {
        Backend b = backend();
        signIn(b.persons.get(5));
        Intent intent = new Intent().putExtra("id", "1").putExtra("name", "علی رضایی").putExtra("cat", "لوله کش")
                .putExtra("phone", "09120000001").putExtra("desc", "").putExtra("avatar", "man.png");
        DetailKarpaye detail = Robolectric.buildActivity(DetailKarpaye.class, intent).setup().get();
        assertEquals("علی رضایی", ((TextView) detail.findViewById(R.id.textView118)).getText().toString());
        View avatar = detail.findViewById(R.id.circleImageView6);
        waitFor(() -> ((ImageView) avatar).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Tapping the phone starts ACTION_DIAL with a tel: URI, which dials without calling.
        detail.findViewById(R.id.textView122).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000001", dial.getDataString());
        // A rating of 2 from the dialog brings expert 1's average to 3.5 on the backend.
        detail.findViewById(R.id.cardView).performClick();
        ((RatingBar) lastDialog().findViewById(R.id.ratingBar3)).setRating(2);
        lastDialog().findViewById(R.id.button24).performClick();
        waitFor(() -> "امتیاز شما ثبت گردید!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3.5, b.avgPoint(1), 0);
        detail.findViewById(R.id.button22).performClick();
        Dialog comment = lastDialog();
        // An empty comment is refused with a toast, and the dialog stays open.
        comment.findViewById(R.id.button23).performClick();
        assertEquals("پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isShowing());
        ((EditText) comment.findViewById(R.id.editText10)).setText("کار تمیز و سریع");
        comment.findViewById(R.id.button23).performClick();
        waitFor(() -> "با تشکر دیدگاه شما ثبت گردید!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored comment has the typed text and author id 6, the signed-in persons index 5.
        assertEquals("کار تمیز و سریع", b.comments.get(0).description);
        assertEquals(6, b.comments.get(0).authorId);
        b.persons.get(5).token = ""; // the server no longer knows this session and refuses the rating
        // A second rating with the cleared token is refused: the generic toast shows and the
        // average stays at 3.5.
        detail.findViewById(R.id.cardView).performClick();
        lastDialog().findViewById(R.id.button24).performClick();
        waitFor(() -> "متاسفانه خطایی رخ داده".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3.5, b.avgPoint(1), 0);
    }

    @Test
    public void inboxCutsLongMessagesAndMoreShowsTheWholeText() throws Exception {
        Backend b = backend();
        signIn(b.persons.get(5));
        Message inbox = Robolectric.buildActivity(Message.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rcycle);
        // Row 0 holds messages index 1 and row 1 holds index 0, so the inbox reverses the
        // backend's order.
        TextView first = row(list, 0).findViewById(R.id.textView80);
        String whole = b.messages.get(1).description;
        assertEquals(2, list.getAdapter().getItemCount());
        // A long text is cut to its first 150 characters plus " ...", while the short one shows
        // whole.
        assertEquals(whole.substring(0, 150) + " ...", first.getText().toString());
        assertEquals(b.messages.get(0).description, ((TextView) row(list, 1).findViewById(R.id.textView80)).getText().toString());
        // The first row's more button opens a dialog with the full text.
        list.getChildAt(0).findViewById(R.id.button21).performClick();
        assertEquals(whole, ((TextView) lastDialog().findViewById(R.id.textView158)).getText().toString());
        // No log line may contain message 0's title.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains(b.messages.get(0).title));
        // With the backend down, a new inbox toasts the generic error and has dismissed its
        // progress dialog.
        b.down = true;
        Message offline = Robolectric.buildActivity(Message.class).setup().get();
        waitFor(() -> "متاسفانه خطایی رخ داده".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.progressDialog.isShowing());
    }

    /** Resumes a home until both its inbox and support checks have answered; gives the popups they showed. */
    static List<String> popups(ActivityController<?> home, boolean again) throws InterruptedException {
        // Only the first call creates the activity. Both labels are emptied, so waiting for text
        // tells when both checks have rewritten them.
        if (!again) home.create();
        TextView inbox = home.get().findViewById(R.id.textView11), support = home.get().findViewById(R.id.textView12);
        inbox.setText("");
        support.setText("");
        // Dialogs shown before this count are skipped when collecting.
        int before = ShadowDialog.getShownDialogs().size();
        // A repeat pauses and resumes, which reruns both checks; a first visit walks the remaining
        // lifecycle.
        if (again) home.pause().resume();
        else home.start().postCreate(null).resume().visible();
        waitFor(() -> inbox.length() > 0 && support.length() > 0);
        List<String> shown = new ArrayList<>();
        // Only dialogs holding textView231 count as popups.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
            if (d.findViewById(R.id.textView231) != null) shown.add(((TextView) d.findViewById(R.id.textView231)).getText().toString());
        return shown;
    }

    @Test
    public void newMessageAndSupportReplyShowTheirPopupsOnceOnBothHomes() throws Exception {
        Backend b = backend();
        grantLocation();
        signIn(b.persons.get(5));
        ActivityController<MainActivityUser> user = Robolectric.buildActivity(MainActivityUser.class);
        // The first visit shows two popups, and both labels gain the new-message mark.
        assertEquals(2, popups(user, false).size());
        TextView inbox = user.get().findViewById(R.id.textView11), support = user.get().findViewById(R.id.textView12);
        assertEquals("صندوق پیام کارپایه (پیام جدید) ", inbox.getText().toString());
        assertEquals("پشتیبانی کارپایه (پیام جدید) ", support.getText().toString());
        // Resuming again shows none and restores the plain labels, so each new item pops up once.
        assertEquals(0, popups(user, true).size());
        assertEquals("صندوق پیام", inbox.getText().toString());
        assertEquals("پشتیبانی کارپایه", support.getText().toString());

        // A new message and an admin report for person id 1 give the expert something new for both
        // checks.
        Backend.Message m = new Backend.Message();
        m.id = 3;
        b.messages.add(m);
        Backend.Report r = new Backend.Report();
        r.id = 3;
        r.personId = 1;
        r.sendType = "admin";
        b.reports.add(r);
        signIn(b.persons.get(0));
        ActivityController<MainActivityExpert> expert = Robolectric.buildActivity(MainActivityExpert.class);
        List<String> shown = popups(expert, false);
        assertEquals(2, shown.size());
        // One popup is the support-reply notice.
        assertTrue(shown.contains("پیام جدید از پشتیبانی کارپایه دریافت کرده اید، برای نمایش پیام به قسمت پشتیبانی مراجعه نمایید."));
        assertEquals(0, popups(expert, true).size());
    }

    @Test
    public void supportChatSendsAConfirmedLineAndReloadsTheThread() throws Exception {
        Backend b = backend();
        signIn(b.persons.get(5));
        ReportProblem chat = Robolectric.buildActivity(ReportProblem.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.rcycler);
        // The existing line is from support, so the user bubble is hidden and the support bubble
        // shown.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rl_user).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_suport).getVisibility());
        // Empty text is refused with a toast before any dialog opens.
        chat.textViewSend.performClick();
        assertEquals("پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        chat.editTextMessage.setText("نقشه باز نمی شود");
        chat.textViewSend.performClick();
        // button4 confirms the send; the wait needs both the thanks toast and a reloaded thread of
        // two lines.
        lastDialog().findViewById(R.id.button4).performClick();
        waitFor(() -> "پیام شما ثبت شد، با تشکر از شما".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 2);
        // The new line is stored third in the backend's reports.
        assertEquals("نقشه باز نمی شود", b.reports.get(2).description);
        // After reload, the user's new line is row 0, with the sender's full name and the text.
        View mine = row(list, 0).findViewById(R.id.rl_user);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("سارا محمدی", ((TextView) mine.findViewById(R.id.textView42)).getText().toString());
        assertEquals("نقشه باز نمی شود", ((TextView) mine.findViewById(R.id.textView43)).getText().toString());
    }

    @Test
    public void drawerOpensTheBackendPagesAndTheDeveloperLinks() throws Exception {
        MainActivityUser home = home(backend().persons.get(5)).get();
        // Items and pages pair by index: two items open the rule page and one the about page.
        String[] pages = {"rule", "about", "rule"};
        int[] items = {R.id.textView14, R.id.textView13, R.id.textView63};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            ShowWebView web = next(home, ShowWebView.class);
            assertEquals(Splash.urlPay + pages[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // The inbox and support labels also act as drawer items.
        home.findViewById(R.id.textView11).performClick();
        next(home, Message.class);
        home.findViewById(R.id.textView12).performClick();
        next(home, ReportProblem.class);
        // Both developer links start ACTION_VIEW on the same address.
        for (int item : new int[]{R.id.textView16, R.id.textView17}) {
            home.findViewById(item).performClick();
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://studio.example", browser.getDataString());
        }
    }

    @Test
    public void logoutNoKeepsTheSessionAndYesRestartsSplashToLogin() throws Exception {
        Backend b = backend();
        MainActivityUser home = home(b.persons.get(5)).get();
        home.findViewById(R.id.textView15).performClick();
        // button13 is No, and the token stays.
        lastDialog().findViewById(R.id.button13).performClick();
        assertEquals(b.persons.get(5).token, prefs().getString("token", ""));
        home.findViewById(R.id.textView15).performClick();
        // button12 is Yes: token and active become empty strings, the home finishes, and Splash
        // restarts.
        lastDialog().findViewById(R.id.button12).performClick();
        assertEquals("", prefs().getString("token", null));
        assertEquals("", prefs().getString("active", null));
        assertTrue(home.isFinishing());
        Splash splash = next(home, Splash.class);
        // Splash starts its next screen later, so the test waits for that intent; without a
        // session it is Login.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Login login = next(splash, Login.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedPushIdReachesTheBackendWithUpdateProfile() throws Exception {
        Backend b = backend();
        // A push id stored before the home opens is sent with updateProfile; the wait ends when
        // the backend holds it for persons index 5.
        prefs().edit().putString("one_signal", "push-id-6").commit();
        home(b.persons.get(5));
        waitFor(() -> "push-id-6".equals(b.persons.get(5).oneSignal));
    }
}
