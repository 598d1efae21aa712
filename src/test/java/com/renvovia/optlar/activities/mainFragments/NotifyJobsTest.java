/*
 * Tests the notifications, profile-views and trust-request lists in MainActivity, started through
 * open(): it stores a token, runs IndexActivity and builds MainActivity with a noti_type extra.
 * Row helpers take views straight from the list's adapter, and count() excludes the footer, so
 * positions match data rows. Two tests share Sara's seed account, so acceptPaulIfPending() first
 * sets Paul's request to accepted whatever earlier tests left. The real-spinner property set in
 * one test is cleared after every test. Waits poll with waitFor and idle the main looper instead
 * of sleeping.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.IndexActivity;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.activities.SettingsUi.TrustedListFragment;
import com.renvovia.optlar.controllers.NotificationsAdapter;
import com.renvovia.optlar.controllers.ViewsAdapter;
import com.renvovia.optlar.models.LmView;
import com.renvovia.optlar.models.Notification;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, profile views, trust requests and the trusted list, inside MainActivity as the app starts it.
 *  Sara's seed trust requests (from Omar, Karim and Paul) are used by this class only. */
public class NotifyJobsTest extends AppTest {

    @Test
    public void notificationsShowGiftsAndNoCoinsPageRefreshAndOpenTheSenderOrCoins() throws Exception {
        JSONObject x = member("Xena"), y = member("Yusuf"), z = member("Zaki");
        // Xena receives 5 gifts from Yusuf and then 4 from Zaki. With the coins notice added
        // later, the newest ten are: the no-coins row at position 0, Zaki's gifts after it, then
        // Yusuf's gifts. One older row, the coins greeting, is left for page two.
        for (int i = 0; i < 5; i++) gift(y, x);
        for (int i = 0; i < 4; i++) gift(z, x);
        for (int i = 0; i < 5; i++) gift(x, y); // Xena's coins run out
        final MainActivity main = open(x.getString("token"), "nots");
        final ListView list = listOf(main);
        assertEquals(10, count(list));
        assertTrue(text(list, 0).startsWith("Your coins is finished"));
        assertEquals("ZAKI sent you a gift", text(list, 1).trim());

        // Same as HomeJobsTest.scrollToEnd, reaching the private scroll listener through
        // ReflectionHelpers.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return count(list) == 11; }
        });
        // The 11th row, index 10, is the oldest notice, the coin greeting.
        assertTrue(text(list, 10).startsWith("Congratulations you got 5 coins"));

        // One more gift from Zaki becomes row 0 and pushes the no-coins row to 1. After the pull
        // the list holds only the first page again, so the count goes back to 10.
        gift(z, x);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipelayout), "mListener");
        pull.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return count(list) == 10 && text(list, 1).startsWith("Your coins"); }
        });

        // Row 0 is now Zaki's newest gift, so it opens Zaki's profile; row 1, the no-coins notice,
        // swaps in PowerFragment instead of starting an activity.
        row(list, 0).performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileShowActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(z.getInt("profile_id"), profile.getIntExtra("profile_id", 0));
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof PowerFragment);
    }

    @Test
    public void acceptedRequestAndEndedVipRowsOpenTheProfileAndVip() throws Exception {
        // The accepted notice Paul's list looks for only exists once Sara has accepted him.
        acceptPaulIfPending();
        MainActivity main = open(tokenOf("paul@example.com", "secret12"), "nots");
        ListView list = listOf(main);
        // Rows are found by text prefix, so the test does not depend on where these notices sit
        // among Paul's others.
        row(list, position(list, "SARA accepted your trust request")).performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileShowActivity.class.getName(), profile.getComponent().getClassName());
        // 101 is the same seed profile that the trust test sees as Sara's, the one who accepted.
        assertEquals(101, profile.getIntExtra("profile_id", 0));
        row(list, position(list, "Your vip period finished")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof VipFragment);
    }

    @Test
    public void profileViewsListTheViewerWhoseRowOpensTheProfile() throws Exception {
        JSONObject v = member("Vera"), w = member("Wael");
        // Wael fetches Vera's profile with his own token; that fetch is the view her list reports
        // as via profile.
        http("GET", "/profiles/" + v.getInt("profile_id") + ".json", w.getString("token"), null);
        MainActivity main = open(v.getString("token"), "vs");
        ListView list = listOf(main);
        assertEquals("WAEL viewed your profile via profile", text(list, 0));
        row(list, 0).performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileShowActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(w.getInt("profile_id"), profile.getIntExtra("profile_id", 0));
    }

    // A small screen, so that a scrolled trusted list shows only its last row.
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void trustRequestsAcceptOrRefuseAndTheTrustedListRemovesTheRowTapped() throws Exception {
        // With Paul already accepted, only Karim and Omar are pending, and Karim is listed first.
        acceptPaulIfPending();
        final String sara = tokenOf("sara@example.com", "secret12");
        final MainActivity main = open(sara, "rq");
        final ListView list = listOf(main);
        assertEquals("KARIM", name(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        slideOut(list, 1);
        // Karim's newest notification must be of type Trust, sent from profile 101, the one who
        // accepted.
        JSONObject note = new JSONObject(http("GET", "/notifications.json", tokenOf("karim@example.com", "secret12"), null))
                .getJSONArray("notifications").getJSONObject(0);
        assertEquals("Trust", note.getString("n_type"));
        assertEquals(101, note.getJSONObject("sender").getInt("profile_id"));

        assertEquals("OMAR", name(list.getChildAt(0)));
        // Refusing asks for confirmation first, so the dialog's confirm button has to be tapped
        // before the row can leave.
        list.getChildAt(0).findViewById(R.id.refuseBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        slideOut(list, 0);
        // After the last pending row leaves, the empty view shows and the server lists no
        // requests.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(0, new JSONObject(http("GET", "/trust_requests.json", sara, null)).getJSONArray("requests").length());

        // as SettingsJobsTest: AccountFragment's country listener selects its country again, which Robolectric's
        // Spinner reports at once, without end; a device reports only a changed selection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // selectItem(13) shows a pager screen whose third page, index 2, holds the trusted list.
        main.selectItem(13);
        final Fragment[] page = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" +
                // position, so this finds page 2 once it is created.
                page[0] = shown(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":2");
                return page[0] != null && ((TrustedListFragment) page[0]).getListView().getAdapter() != null;
            }
        });
        // The tab strip's first child holds one view per tab, and tapping child 2 moves the pager
        // to the trusted list.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shown(main).getView().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        final ListView trusted = ((TrustedListFragment) page[0]).getListView();
        // On the 200dp-high screen, selecting position 1 leaves Paul as the only visible row, so
        // child 0 is Paul.
        trusted.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, trusted.getFirstVisiblePosition());
        View paul = trusted.getChildAt(0);
        assertEquals("PAUL", name(paul));
        paul.findViewById(R.id.userName).performClick();
        assertEquals(104, nextStarted(main).getIntExtra("profile_id", 0));
        paul.findViewById(R.id.refuseBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        slideOut(trusted, 1);
        // The slid-out view stays in the layout but is INVISIBLE, and Karim's row takes child 0.
        assertEquals(View.INVISIBLE, paul.getVisibility());
        assertEquals("KARIM", name(trusted.getChildAt(0)));
        // The server must keep exactly one trust, Karim's.
        JSONArray left = new JSONObject(http("GET", "/get_user_settings.json", sara, null)).getJSONObject("settings").getJSONArray("trusts");
        assertEquals(1, left.length());
        assertEquals("Karim", left.getJSONObject(0).getString("name"));
    }

    @Test
    public void aViewerOrSenderWithoutAFirstNameStillGetsARowWithTheirPicture() throws Exception {
        // The profile has no first-name field and a JSON null thumbnail, which each adapter must
        // still render.
        JSONObject nameless = new JSONObject().put("profile_id", 5).put("thumb_image", JSONObject.NULL);
        LmView view = new LmView();
        view.setViewer(nameless);
        view.setVia("search");
        Notification gift = new Notification(), trust = new Notification();
        gift.setN_type("Gift");
        gift.setGift_name("rose");
        trust.setN_type("Trust");
        gift.setSender(nameless);
        trust.setSender(nameless);
        BaseAdapter views = new ViewsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(view)), null);
        BaseAdapter notifications = new NotificationsAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(gift, trust)), null);
        // The view row, the gift row and the trust row must all fall back to blank_avatar4. Each
        // is built with a null parent.
        for (View row : new View[]{views.getView(0, null, null), notifications.getView(0, null, null), notifications.getView(1, null, null)}) {
            ImageView picture = (ImageView) row.findViewById(R.id.conv_user_image_view);
            assertEquals(R.drawable.blank_avatar4, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared after every test so later tests get Robolectric's default spinner behaviour
        // again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void acceptPaulIfPending() throws Exception {
        String sara = tokenOf("sara@example.com", "secret12");
        JSONArray requests = new JSONObject(http("GET", "/trust_requests.json", sara, null)).getJSONArray("requests");
        // Every pending request named Paul is accepted, and when none is pending the loop does
        // nothing, so the call can be repeated.
        for (int i = 0; i < requests.length(); i++)
            if (requests.getJSONObject(i).getString("name").equals("Paul"))
                http("POST", "/trusts/" + requests.getJSONObject(i).getInt("id") + "/accept.json", sara, "{}");
    }

    /** Waits for the row's request to come back and its slide-out to end, leaving rowsLeft rows. */
    private static void slideOut(final ListView list, final int rowsLeft) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the looper 100 ms forward, so the slide-out animation and the
                // reply callback can finish between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return count(list) == rowsLeft;
            }
        });
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.userName)).getText().toString();
    }

    private static int position(ListView list, String start) {
        for (int i = 0; i < count(list); i++) if (text(list, i).startsWith(start)) return i;
        // Failing with the missing prefix names the row that was expected.
        throw new AssertionError("no row " + start);
    }

    private static JSONObject member(String name) throws Exception {
        return finishedMember(name, newEmail());
    }

    private static void gift(JSONObject from, JSONObject to) throws Exception {
        // Sends gift 1 from from to to's profile, authorized with the sender's token.
        http("POST", "/profiles/" + to.getInt("profile_id") + "/send_me.json?gift_id=1", from.getString("token"), "{}");
    }

    /** Logs the member in as the app starts (a stored token, then the launcher screen, which goes on to MainActivity),
     *  opens MainActivity as a pushed notification of that type does and waits for the list it shows. */
    private static MainActivity open(String token, String notiType) {
        // The token must be stored before IndexActivity starts so that it routes on to
        // MainActivity instead of the sign-in screens.
        new UserData(RuntimeEnvironment.getApplication()).setAuth(token);
        Intent next = nextStarted(Robolectric.buildActivity(IndexActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // noti_type picks the list the activity opens: nots, vs or rq in these tests.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next.putExtra("noti_type", notiType)).setup().get();
        waitFor(new Callable<Boolean>() {
            // Both the fragment's view and its list adapter must exist before callers read rows.
            public Boolean call() { return listOf(main) != null && listOf(main).getAdapter() != null; }
        });
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView listOf(MainActivity main) {
        Fragment f = shown(main);
        // Returns null while no fragment or view exists yet, so polling callers can keep waiting.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    private static int count(ListView list) {
        // The adapter the list returns also counts footer views, so they are subtracted to leave
        // data rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // A fresh row comes from the adapter, not from on-screen children, so off-screen positions
        // can be read and clicked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.conv_message_body)).getText().toString();
    }

    @Test
    public void refreshingTheNotificationsKeepsOneRequestQueue() throws Exception {
        JSONObject x = member("Rana");
        gift(member("Yara"), x);
        final MainActivity main = open(x.getString("token"), "nots");
        final ListView list = listOf(main);
        final int rows = count(list);
        // Volley's threads are counted before the refreshes to give a baseline.
        int threads = volleyThreads();
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipelayout), "mListener");
        for (int i = 0; i < 3; i++) {
            pull.onRefresh();
            // Each refresh must finish, with the list back to the same row count, before the next
            // one starts.
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return count(list) == rows; }
            });
        }
        // A new default Volley queue adds several dispatcher threads, so three refreshes that each
        // built one would push the difference past this bound.
        assertTrue(volleyThreads() - threads < 4);
    }
}
