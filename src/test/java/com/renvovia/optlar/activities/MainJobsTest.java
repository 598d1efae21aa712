package com.renvovia.optlar.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.mainFragments.ContactUsFragment;
import com.renvovia.optlar.activities.mainFragments.HomeFragment;
import com.renvovia.optlar.activities.mainFragments.InboxFragment;
import com.renvovia.optlar.activities.mainFragments.PeopleFragment;
import com.renvovia.optlar.activities.mainFragments.PowerFragment;
import com.renvovia.optlar.activities.mainFragments.RequestsFragment;
import com.renvovia.optlar.activities.mainFragments.SearchSettingsFragment;
import com.renvovia.optlar.activities.mainFragments.VipFragment;
import com.renvovia.optlar.fayeFiles.FayeClient;
import com.renvovia.optlar.fayeFiles.MetaMessage;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the main screen's drawer, screens, counts, push extras, presence and live messages. */
public class MainJobsTest extends AppTest {

    /** A new member with a location and an about-me text, so that the log-in goes on to the main screen. */
    static JSONObject member(String name) throws Exception {
        String email = newEmail();
        http("POST", "/users.json", null, "{\"user\":{\"first_name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"password\":\"secret12\",\"password_confirmation\":\"secret12\"},\"app_data\":{\"app_version_id\":318}}");
        JSONObject u = new JSONObject(http("POST", "/users/sign_in.json", null, "{\"email\":\"" + email
                + "\",\"password\":\"secret12\"}")).getJSONObject("user");
        http("POST", "/update_location.json", u.getString("token"), "{\"location\":\"Cairo,Egypt\"}");
        http("POST", "/profiles/" + u.getInt("profile_id") + "/update_details.json", u.getString("token"),
                "{\"detail\":{\"self_summary\":\"Hello\"}}");
        return u;
    }

    static int send(JSONObject from, JSONObject to, String body) throws Exception {
        return new JSONObject(http("POST", "/profiles/" + to.getInt("profile_id") + "/sendmsg.json", from.getString("token"),
                new JSONObject().put("body", body).toString())).getInt("conversation_id");
    }

    private static ActivityController<MainActivity> main(JSONObject me, String notiType) throws Exception {
        Intent intent = logIn(me.getString("email"), "secret12");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        if (notiType != null) intent.putExtra("noti_type", notiType);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Fragment shown(MainActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View row(MainActivity a, int position) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        return drawer.getAdapter().getView(position, null, drawer);
    }

    private static String text(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void drawerListsTheScreensWithTheCountsAndTheUsersName() throws Exception {
        JSONObject me = member("hana"), other = member("Ali");
        send(other, me, "hello");
        http("GET", "/profiles/" + me.getInt("profile_id") + ".json", other.getString("token"), null);
        MainActivity a = main(me, null).get();
        assertEquals("hana", ((TextView) a.findViewById(R.id.drawerUserName)).getText().toString());
        String[] titles = {"Home", "People", "Inbox", "Trust requests", "Notifications", "Profile views"};
        String[] counts = {"", "", "1", "", "1", "1"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(a, i + 1), R.id.drawerItemTitle));
            assertEquals(titles[i], counts[i], text(row(a, i + 1), R.id.drawerItemCount));
        }
        assertEquals(14, ((ListView) a.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void eachPositionShowsAFreshScreen() throws Exception {
        MainActivity a = main(member("Rana"), null).get();
        Fragment home = shown(a);
        assertTrue(home instanceof HomeFragment);
        a.selectItem(1);
        assertTrue(shown(a) instanceof HomeFragment);
        assertNotSame(home, shown(a));
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 7, 7);
        assertTrue(shown(a) instanceof SearchSettingsFragment);
        assertEquals("Search settings", a.getTitle().toString());
        Class<?>[] fixed = {PeopleFragment.class, PowerFragment.class, VipFragment.class, ContactUsFragment.class};
        int[] positions = {2, 9, 10, 11};
        for (int i = 0; i < fixed.length; i++) {
            a.selectItem(positions[i]);
            assertEquals(fixed[i], shown(a).getClass());
        }
    }

    @Test
    public void seeingTheViewsAndNotificationsClearsTheirCountsAndBadges() throws Exception {
        JSONObject me = member("Dina"), other = member("Sami");
        http("GET", "/profiles/" + me.getInt("profile_id") + ".json", other.getString("token"), null);
        final MainActivity a = main(me, null).get();
        final UserData data = new UserData(a);
        assertEquals("1", text(row(a, 6), R.id.drawerItemCount));
        assertEquals("1", text(row(a, 5), R.id.drawerItemCount));
        a.selectItem(6);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return data.getViewsCount() == 0;
            }
        });
        assertEquals("", text(row(a, 6), R.id.drawerItemCount));
        a.selectItem(5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return data.getNotificationsCount() == 0;
            }
        });
        assertEquals("", text(row(a, 5), R.id.drawerItemCount));
    }

    @Test
    public void aPushedTypeOpensItsScreenAndNoneOpensHome() throws Exception {
        JSONObject me = member("Mai");
        assertTrue(shown(main(me, "rq").get()) instanceof RequestsFragment);
        assertTrue(shown(main(me, null).get()) instanceof HomeFragment);
    }

    @Test
    public void theUserIsOnlineWhileTheScreenIsShown() throws Exception {
        final JSONObject me = member("Nour"), other = member("Adam");
        ActivityController<MainActivity> c = main(me, null);
        waitFor(online(me, other, true));
        c.pause();
        waitFor(online(me, other, false));
    }

    private static Callable<Boolean> online(final JSONObject me, final JSONObject other, final boolean expected) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONObject(http("GET", "/profiles/" + me.getInt("profile_id") + ".json", other.getString("token"), null))
                        .getJSONObject("profile").getBoolean("online") == expected;
            }
        };
    }

    @Test
    public void aLiveMessageOnTheUsersChannelReachesTheShownInbox() throws Exception {
        JSONObject me = member("Lina"), other = member("Omar");
        int conv = send(other, me, "first");
        final MainActivity a = main(me, "msg").get();
        final InboxFragment inbox = (InboxFragment) shown(a);
        final View pager = inbox.getView().findViewById(R.id.vpPager);
        final ViewGroup strip = (ViewGroup) ((ViewGroup) inbox.getView().findViewById(R.id.tabs)).getChildAt(0);
        final Callable<ListView> list = new Callable<ListView>() {
            public ListView call() {
                ListFragment tab = (ListFragment) inbox.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
                return tab == null ? null : tab.getListView();
            }
        };
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return list.call() != null && list.call().getAdapter() != null && list.call().getAdapter().getCount() > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the tab shows the loaded count 100 ms later
        assertEquals("Inbox(1)", ((TextView) strip.getChildAt(0)).getText().toString());
        final UserData data = new UserData(a);
        final int before = data.getUnreadMessagesCount();
        FayeClient faye = new FayeClient(System.getProperty("optlar.faye") + "/faye", new MetaMessage());
        faye.connectServer();
        JSONObject live = new JSONObject().put("type", "updatemsgsapi").put("id", conv).put("folder_name", "main")
                .put("msg", new JSONObject().put("body", "live hello"));
        // until the screen's own client has subscribed, a publication reaches nobody: repeat it until one arrives
        for (long end = System.currentTimeMillis() + 10000; data.getUnreadMessagesCount() == before && System.currentTimeMillis() < end; ) {
            if (faye.isConnectedServer()) faye.jsonpublish("/" + me.getString("secret"), live);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        faye.disconnectServer();
        assertTrue(data.getUnreadMessagesCount() > before);
        assertTrue(((TextView) strip.getChildAt(0)).getText().toString().matches("Inbox\\([2-9]\\)"));
        View row = list.call().getAdapter().getView(0, null, list.call());
        assertEquals("live hello", ((TextView) row.findViewById(R.id.conv_message_body)).getText().toString());
    }
}
