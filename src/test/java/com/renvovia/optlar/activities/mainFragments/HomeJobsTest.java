/*
 * Drives MainActivity's home grid end to end against the server: member() creates accounts over
 * HTTP, main() logs one in and builds the activity, and the grid helpers read rows from the grid's
 * adapter. Loads return asynchronously, so tests poll with waitFor on the names shown instead of
 * sleeping, and settle() advances the main looper so posted work runs. The helpers keep no state
 * between calls. The ProxySelector swap in the retry test is process-wide, so it is restored in a
 * finally block.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.myclasses.OptlarCon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Home (HomeFragment) inside MainActivity as the app starts it; the helpers serve SearchJobsTest too. */
public class HomeJobsTest extends AppTest {

    /** A new member with a finished profile (profile: JSON of profile fields); returns the server's user
     *  (id, profile_id, email, token, secret). */
    static JSONObject member(String name, String profile) throws Exception {
        JSONObject u = signUp(name, newEmail());
        JSONObject p = new JSONObject(profile);
        // A birthday is added only when the caller gave none, and the age check depends on this
        // default: in year Y the cell must show Y - 1990.
        if (!p.has("birthday")) p.put("birthday", "1-1-1990");
        // Both later POSTs go to this member's own profile path and are authorized with the token
        // from the signup reply.
        String path = "/profiles/" + u.getInt("profile_id"), t = u.getString("token");
        http("POST", path + "/update_from_api.json", t, new JSONObject().put("profile", p).toString());
        http("POST", path + "/update_details.json", t, "{detail:{self_summary:'hi'}}");
        return u;
    }

    static MainActivity main(JSONObject u) throws Exception {
        // The password is fixed at secret12 here, so it has to match the one the account was
        // created with.
        Intent next = logIn(u.getString("email"), "secret12");
        // Asserting the target class first makes a wrong route fail here, before setup() tries to
        // build the activity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the home fragment is attached before the
        // caller polls the grid.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Connects the member over socket.io as the app does, from a phone of its own, and waits until the server
     *  counts it online (or, after disconnect(), offline). */
    static Socket connect(JSONObject u) throws Exception {
        Socket s = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        s.connect();
        // connect() and emit() both return before the server has handled anything, so online(u,
        // true) below polls for the effect instead of trusting the emit.
        s.emit("add_user", new JSONObject().put("id", u.getInt("id")).put("secret", u.getString("secret")));
        online(u, true);
        return s;
    }

    static void online(JSONObject u, boolean on) {
        // Reads the member's own profile JSON with their token and compares its online flag with
        // on; waitFor keeps calling the lambda until it returns true.
        waitFor(() -> new JSONObject(http("GET", "/profiles/" + u.getInt("profile_id") + ".json", u.getString("token"), null))
                .getJSONObject("profile").getBoolean("online") == on);
    }

    /** Lets layout passes and short delayed posts of the screen run. */
    static void settle() {
        // Only the main looper's clock moves, by 1100 ms of virtual time, so each task posted with
        // a delay up to that amount runs now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The rows the list or grid shows (its own adapter, without header and footer). */
    static ListAdapter rows(AbsListView v) {
        ListAdapter a = v == null ? null : v.getAdapter();
        // A list with a header or footer hands out a WrapperListAdapter, and unwrapping it keeps
        // counts and positions to data rows only; a null view gives null.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    static List<String> names(AbsListView v, int nameId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = rows(v);
        // Each row is built fresh through getView without a convertView, so the names come from
        // the adapter's data and not from on-screen children. A missing adapter gives an empty
        // list, so waitFor can keep polling before the grid exists.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(text(a.getView(i, null, v), nameId));
        return out;
    }

    static String text(View v, int id) {
        // Fails with a cast or null-pointer exception if id is not a TextView inside v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and lets the list come to rest there, as a user's fling to the end does. */
    static void scrollToEnd(AbsListView v) throws Exception {
        // With an empty list this selects position -1.
        v.setSelection(v.getCount() - 1);
        settle();
        // The listener set through setOnScrollListener is stored in this private field, and
        // calling it with SCROLL_STATE_IDLE runs what the screen does when scrolling stops; if no
        // listener was set, the cast call throws.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(v)).onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static AbsListView grid(MainActivity a) {
        return (AbsListView) a.findViewById(R.id.gridView1);
    }

    /** Waits until the home grid's first cell shows this name. */
    static void firstCell(MainActivity a, String name) {
        // indexOf(name) == 0 requires the name in the first cell, not merely somewhere in the
        // grid.
        waitFor(() -> names(grid(a), R.id.textView1).indexOf(name) == 0);
    }

    @Test
    public void gridShowsLookedForGenderWithMarksAndTapOpensProfile() throws Exception {
        // Viewer is male and looks for a girl, so Hanna (female, looking for a guy) should appear
        // and Hugo (male) should not.
        JSONObject me = member("Viewer", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        JSONObject her = member("Hanna", "{gender:'female',looking_for:'guy',location:'Berlin,Germany'}");
        member("Hugo", "{gender:'male',looking_for:'girl',location:'Berlin,Germany'}");
        // Hanna is connected before the grid loads so that her cell carries the online label.
        Socket socket = connect(her);
        MainActivity a = main(me);
        firstCell(a, "Hanna");
        assertFalse(names(grid(a), R.id.textView1).contains("Hugo"));

        View cell = rows(grid(a)).getView(0, null, grid(a));
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(cell, R.id.ageText));
        // The location is stored as Berlin,Germany; the cell shows it with a space after the
        // comma.
        assertEquals("Berlin, Germany", text(cell, R.id.locationText));
        // Viewer has posted no answers, so the match is 0%.
        assertEquals("0%", text(cell, R.id.matchText));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.onlineLabel).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.crown_image).getVisibility());
        socket.disconnect();

        // The click goes to the cell built earlier, and the opened profile must be Hanna's
        // profile_id.
        cell.performClick();
        Intent shown = nextStarted(a);
        assertEquals(ProfileShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(her.getInt("profile_id"), shown.getIntExtra("profile_id", 0));
    }

    @Test
    public void optionsSwitchToBestMatchingAndTheChoiceIsKept() throws Exception {
        JSONObject me = member("Matcher", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        String t = me.getString("token");
        // Lena (seed, VIP, offline) answered 11 and 23 and accepts them: 100 % with these answers, the others less
        http("POST", "/useranswers.json", t, "{useranswer:{question_id:1,answer_id:11,importance:250},custom_field:[11]}");
        http("POST", "/useranswers.json", t, "{useranswer:{question_id:2,answer_id:23,importance:250},custom_field:[23]}");
        MainActivity a = main(me);
        // Tapping ch3 in the newest dialog picks the sort that the test name calls best matching.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.ch3).performClick();
        firstCell(a, "Lena");
        View cell = rows(grid(a)).getView(0, null, grid(a));
        assertEquals("100%", text(cell, R.id.matchText));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.crown_image).getVisibility());
        // An offline member's label is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.onlineLabel).getVisibility());

        // A second MainActivity built from the same intent must again show Lena first, which shows
        // the choice outlived the first activity.
        firstCell(Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup().get(), "Lena");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        JSONObject me = member("Pager", "{gender:'female',looking_for:'guy',location:'Paris,France'}");
        // i runs from 0 to 10, creating 11 men, so one page of 10 leaves exactly one row for the
        // next page.
        for (int i = 0; i <= 10; i++) member("Page" + i, "{gender:'male',looking_for:'girl',location:'Lyon,France'}");
        MainActivity a = main(me);
        // The last-made member, Page10, leads the first page. Page0, the first made, is the 11th
        // row and arrives only with the second page.
        firstCell(a, "Page10");
        assertEquals(10, rows(grid(a)).getCount());
        scrollToEnd(grid(a));
        waitFor(() -> rows(grid(a)).getCount() > 10);
        assertEquals("Page0", names(grid(a), R.id.textView1).get(10));
    }

    @Test
    public void retryAfterAFailedLoadShowsTheGrid() throws Exception {
        JSONObject me = member("Retrier", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        Intent next = logIn(me.getString("email"), "secret12");
        // The default selector is saved so it can be restored; any requests made while the proxy
        // is set fail.
        ProxySelector direct = ProxySelector.getDefault();
        // the connection is down: every request goes to a closed port
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        final MainActivity a;
        try {
            // a is assigned inside try so the selector is restored even if setup or the wait
            // throws.
            a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            waitFor(() -> a.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The proxy is gone by now, so tapping the error layout retries against the real server.
        a.findViewById(R.id.errorLayout).performClick();
        waitFor(() -> !names(grid(a), R.id.textView1).isEmpty());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void aPageThatFailsAfterTheUserLeftIsDropped() throws Exception {
        JSONObject me = member("Leaver", "{gender:'female',looking_for:'guy',location:'Paris,France'}");
        for (int i = 0; i <= 10; i++) member("Gone" + i, "{gender:'male',looking_for:'girl',location:'Lyon,France'}");
        MainActivity a = main(me);
        firstCell(a, "Gone10");
        // The text view is captured before leaving, because selectItem below replaces this
        // fragment and its view can no longer be found through content_frame.
        TextView loading = ((HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).loadingText;
        // dropRequestsTo gets "page=" before the scroll, so the paged request started by
        // scrollToEnd is the one it acts on.
        dropRequestsTo("page=");
        scrollToEnd(grid(a));
        a.selectItem(12);
        // Runs the fragment switch at once, so the user has left before the page request ends, and
        // the old fragment's loading text must still end up as an error.
        a.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> loading.getText().toString().startsWith("Error loading"));
    }
}
