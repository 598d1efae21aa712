/*
 * Exercises MainActivity after a real log-in. member() creates members, act() sends a request as
 * one member to another member's profile path, and main() logs in and builds MainActivity from the
 * resulting intent plus a noti_type extra that picks the first screen. The tests read drawer rows
 * through the drawer's adapter, the fragment in content_frame, the counters in UserData and the
 * Socket.IO client kept in the screen's mSocket field. The last test publishes over Faye to the
 * member's channel. Results that depend on the server or the socket arrive later, so the tests
 * poll with waitFor and idle the main looper.
 */
package com.renvovia.optlar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.mainFragments.*;
import com.renvovia.optlar.fayeFiles.FayeClient;
import com.renvovia.optlar.fayeFiles.MetaMessage;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the main screen's drawer, screens, counts, pushed screen, presence and live messages. */
public class MainJobsTest extends AppTest {

    /** A new member whose log-in goes on to the main screen. */
    static JSONObject member(String name) {
        // A fresh email for each call, so members from different tests never collide.
        return finishedMember(name, newEmail());
    }

    /**
     * The path is appended to the target's profile URL; for example "/sendmsg.json" on profile 42
     * gives /profiles/42/sendmsg.json. Any method other than GET sends the fixed body
     * {"body":"first"}, and the acting member's token authenticates the request.
     */
    private static String act(JSONObject as, String method, String path, JSONObject on) throws Exception {
        return http(method, "/profiles/" + on.getInt("profile_id") + path, as.getString("token"),
                method.equals("GET") ? null : "{\"body\":\"first\"}");
    }

    private static ActivityController<MainActivity> main(JSONObject me, String notiType) throws Exception {
        Intent intent = logIn(me.getString("email"), "secret12");
        // Fails here if the log-in did not lead to the main screen, before any screen is built.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent.putExtra("noti_type", notiType)).setup();
    }

    private static Fragment shown(MainActivity a) {
        // Runs any committed but pending fragment transaction, so findFragmentById sees the
        // fragment that was just selected.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown text of a drawer row's title or count ("" when hidden). */
    private static String row(MainActivity a, int position, int id) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // A fresh row view from the adapter gives current values even when the ListView has not
        // laid out its children.
        TextView t = (TextView) drawer.getAdapter().getView(position, null, drawer).findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void drawerListsTheScreensWithTheCountsAndTheUsersName() throws Exception {
        JSONObject me = member("hana"), other = member("Ali");
        // The message and the profile view by the other member produce the Inbox and Profile views
        // counts below.
        act(other, "POST", "/sendmsg.json", me);
        act(other, "GET", ".json", me);
        MainActivity a = main(me, null).get();
        assertEquals("hana", ((TextView) a.findViewById(R.id.drawerUserName)).getText().toString());
        String[] titles = {"Home", "People", "Inbox", "Trust requests", "Notifications", "Profile views"};
        String[] counts = {"", "", "1", "", "1", "1"}; // a message, the sign-up coins, a view
        for (int i = 0; i < titles.length; i++) {
            // The titles sit at positions 1 to 6; position 0 is not one of these rows.
            assertEquals(titles[i], row(a, i + 1, R.id.drawerItemTitle));
            assertEquals(titles[i], counts[i], row(a, i + 1, R.id.drawerItemCount));
        }
        // Fourteen rows in all, including those past the six checked here.
        assertEquals(14, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void eachPositionShowsAFreshScreen() throws Exception {
        MainActivity a = main(member("Rana"), null).get();
        Fragment home = shown(a);
        // Selecting Home again while it is showing puts in a new HomeFragment instead of keeping
        // the old one.
        a.selectItem(1);
        assertTrue(home instanceof HomeFragment && shown(a) instanceof HomeFragment && shown(a) != home);
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        assertTrue(shown(a) instanceof SearchSettingsFragment);
        assertEquals("Search settings", a.getTitle().toString());
        Class<?>[] fixed = {PeopleFragment.class, PowerFragment.class, VipFragment.class, ContactUsFragment.class};
        // Positions paired index by index with the fragment classes in fixed, for example 9 with
        // PowerFragment.
        int[] positions = {2, 9, 10, 11};
        for (int i = 0; i < fixed.length; i++) {
            a.selectItem(positions[i]);
            assertEquals(fixed[i], shown(a).getClass());
        }
    }

    @Test
    public void seeingTheViewsAndNotificationsClearsTheirCountsAndBadges() throws Exception {
        JSONObject me = member("Dina");
        // One view by another member, so the Profile views row starts at "1".
        act(member("Sami"), "GET", ".json", me);
        MainActivity a = main(me, null).get();
        UserData data = new UserData(a);
        assertEquals("1", row(a, 6, R.id.drawerItemCount));
        a.selectItem(6);
        // The count is cleared in UserData after the screen opens, so the test waits for it before
        // reading the row.
        waitFor(() -> data.getViewsCount() == 0);
        assertEquals("", row(a, 6, R.id.drawerItemCount));
        // Opening the views screen leaves the Notifications count untouched.
        assertEquals("1", row(a, 5, R.id.drawerItemCount));
        a.selectItem(5);
        waitFor(() -> data.getNotificationsCount() == 0);
        assertEquals("", row(a, 5, R.id.drawerItemCount));
    }

    @Test
    public void aPushedTypeOpensItsScreenAndNoneOpensHome() throws Exception {
        JSONObject me = member("Mai");
        // "rq" opens the requests screen, while no type falls back to Home.
        assertTrue(shown(main(me, "rq").get()) instanceof RequestsFragment);
        assertTrue(shown(main(me, null).get()) instanceof HomeFragment);
    }

    private static Socket socket(Activity screen) {
        // Read by reflection from the private field mSocket; renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(screen, "mSocket");
    }

    @Test
    public void theUserIsOnlineWhileTheScreenIsShown() throws Exception {
        JSONObject me = member("Nour"), other = member("Adam");
        // Asks the server, as the other member, whether this member is online.
        Callable<Boolean> online = () -> new JSONObject(act(other, "GET", ".json", me)).getJSONObject("profile").getBoolean("online");
        ActivityController<MainActivity> c = main(me, null);
        waitFor(online);
        // Issue 21: to a profile and back in Android's order (old pauses, new resumes and connects, old stops): online
        c.pause();
        ActivityController<ProfileShowActivity> p = Robolectric.buildActivity(ProfileShowActivity.class,
                new Intent().putExtra("profile_id", other.getInt("profile_id"))).setup();
        // The profile screen connects its own socket before the main screen stops.
        waitFor(() -> socket(p.get()).connected());
        c.stop();
        // Gives the server time to see the main screen's disconnect before online is checked.
        Thread.sleep(500);
        assertTrue(socket(p.get()).connected() && online.call());
        p.pause();
        // Back to the main screen: it restarts and resumes, then reconnects while the profile
        // screen is only paused.
        c.restart().resume();
        waitFor(() -> socket(c.get()).connected());
        p.stop().destroy();
        Thread.sleep(500);
        assertTrue(socket(c.get()).connected() && online.call());
        c.pause().stop();
        // With the main screen stopped and no other screen connected, online must turn false.
        waitFor(() -> !online.call());
    }

    @Test
    public void aLiveMessageOnTheUsersChannelReachesTheShownInbox() throws Exception {
        JSONObject me = member("Lina");
        // The conversation id from the send answer names the conversation that the live message
        // updates.
        int conv = new JSONObject(act(member("Omar"), "POST", "/sendmsg.json", me)).getInt("conversation_id");
        InboxFragment inbox = (InboxFragment) shown(main(me, "msg").get());
        int pager = inbox.getView().findViewById(R.id.vpPager).getId();
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) inbox.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 is the first tab's list.
        Callable<ListView> list = () -> ((ListFragment) inbox.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":0")).getListView();
        waitFor(() -> list.call().getAdapter() != null && list.call().getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the tab shows the loaded count 100 ms later
        // The optional space accepts both "Inbox (1)" and "Inbox(1)".
        assertTrue(title.getText().toString().matches("Inbox ?\\(1\\)"));

        UserData data = new UserData(inbox.getActivity());
        int before = data.getUnreadMessagesCount();
        // A separate client on the address in the optlar.faye property, acting as the publisher.
        FayeClient faye = new FayeClient(System.getProperty("optlar.faye") + "/faye", new MetaMessage());
        faye.connectServer();
        JSONObject live = new JSONObject().put("type", "updatemsgsapi").put("id", conv).put("folder_name", "main")
                .put("msg", new JSONObject().put("body", "live hello"));
        // until the screen's own client has subscribed, a publication reaches nobody: repeat it until one arrives
        for (long end = System.currentTimeMillis() + 10000; data.getUnreadMessagesCount() == before && System.currentTimeMillis() < end; ) {
            // The member's channel is "/" followed by their secret, and publishing happens only
            // once the client is connected.
            if (faye.isConnectedServer()) faye.jsonpublish("/" + me.getString("secret"), live);
            Thread.sleep(300);
            // Idles the main looper so the screen's handling of a received message runs before the
            // counter is read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        faye.disconnectServer();
        assertTrue(data.getUnreadMessagesCount() > before);
        // A single digit from 2 to 9: the one loaded message plus at least one live message.
        assertTrue(title.getText().toString().matches("Inbox ?\\([2-9]\\)"));
        View row = list.call().getAdapter().getView(0, null, list.call());
        // The live message becomes the body shown in the first row.
        assertEquals("live hello", ((TextView) row.findViewById(R.id.conv_message_body)).getText().toString());
    }
}
