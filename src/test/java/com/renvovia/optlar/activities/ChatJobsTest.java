/*
 * Drives the inbox and conversation screens under Robolectric against the local test server. Each
 * scene is built first over plain HTTP with AppTest's helpers; then the member logs in, the inbox
 * is opened from the drawer and a row is tapped to start ConversationShowActivity. Network
 * conditions are changed by replacing the default ProxySelector, which AppTest puts back after
 * each test. Faye subscriptions and closings are detected by counting FayeClient log lines: a
 * count is taken before the action and the test waits for it to rise. The field main holds the
 * current MainActivity controller, which openInbox sets and tapRow and the queue tests use.
 */
package com.renvovia.optlar.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.mainFragments.InboxFragment;
import com.renvovia.optlar.myclasses.OptlarCon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import com.renvovia.optlar.controllers.InboxPagerAdapter;
import android.support.v4.view.ViewPager;

/** Inbox and conversation jobs: tabs and their counts, a conversation's messages, sending, live messages over Faye. */
public class ChatJobsTest extends AppTest {

    /** Requests over HTTP fail as on a phone without a connection. */
    private static void networkDown() {
        proxy(9);
    }

    /** Requests over HTTP get this body for an answer, as from a server that answers something else. */
    private static void networkAnswers(final String body) throws IOException {
        // The request counter is not kept; the answering server is stopped by AppTest's
        // networkBack, at the end of the test or when a test calls it earlier.
        sendAllTo(answering(200, body, new int[1]));
    }

    private static void proxy(final int port) {
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // The URI is never looked at, so every connection the default selector is asked
                // about goes to the same port.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static JSONObject member(String name) throws Exception {
        return signUp(name, newEmail());
    }

    /**
     * Logs in an account the server already holds, with password secret12, and returns its user
     * object, which carries token and profile_id.
     */
    private static JSONObject user(String email) throws Exception {
        return new JSONObject(http("POST", "/users/sign_in.json", null, "{\"email\":\"" + email + "\",\"password\":\"secret12\"}"))
                .getJSONObject("user");
    }

    /**
     * Posts an empty JSON body to /profiles/<id>/<what>.json as the member from; used with
     * addtofav, block_me and report_me. The raw answer is returned so a test can search it for
     * text.
     */
    private static String act(JSONObject from, JSONObject on, String what) throws Exception {
        return http("POST", "/profiles/" + on.getInt("profile_id") + "/" + what + ".json", from.getString("token"), "{}");
    }

    /**
     * Returns the answer's conversation_id, so a test can compare it with the id a tapped row puts
     * in its intent, or page that conversation's messages over HTTP.
     */
    private static int send(JSONObject from, JSONObject to, String body) throws Exception {
        return new JSONObject(http("POST", "/profiles/" + to.getInt("profile_id") + "/sendmsg.json", from.getString("token"),
                new JSONObject().put("body", body).toString())).getInt("conversation_id");
    }

    /**
     * Reads a folder such as main, favourites or ignored as the server sends it, to check counts
     * and the online flag without going through the app.
     */
    private static JSONObject folder(JSONObject me, String name) throws Exception {
        return new JSONObject(http("GET", "/inbox/" + name + ".json", me.getString("token"), null));
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, so posted delays pass
     * without real waiting; idle(0) runs only what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts the tag's log lines that start with the text. The log only grows during a test, so
     * callers compare with a count taken earlier rather than with zero.
     */
    private static int logs(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(start)) n++;
        return n;
    }

    /** Waits until one more Faye client has subscribed to its channel. */
    private static void waitSubscribed(final int before) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return logs("FayeClient", "/meta/subscribe successful: true") > before; }
        });
    }

    /**
     * Set by openInbox; tapRow pauses and stops it, and the queue tests call selectItem on it to
     * leave the inbox.
     */
    private ActivityController<MainActivity> main;

    /** The member's main screen with the inbox opened from the drawer. */
    private InboxFragment openInbox(JSONObject me) throws Exception {
        Intent start = logIn(me.getString("email"), "secret12");
        // Taken before the main screen is built, because its subscription can be logged before
        // waitSubscribed is reached.
        int subscribed = logs("FayeClient", "/meta/subscribe successful: true");
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
        ((ListView) main.get().findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // Runs the fragment transaction started by clicking the drawer item at position 3; the
        // fragment then in content_frame is cast to InboxFragment.
        idle(0);
        waitSubscribed(subscribed);
        return (InboxFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The tag has the form android:switcher:<pager id>:<position> that the support library's
     * FragmentPagerAdapter gives its pages, so a tab is found without going through the adapter.
     */
    private static ListFragment tab(InboxFragment inbox, int position) {
        View pager = inbox.getView().findViewById(R.id.vpPager);
        return (ListFragment) inbox.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /**
     * The tab strip's first child holds one TextView per tab, in page order.
     */
    private static String title(InboxFragment inbox, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) inbox.getView().findViewById(R.id.tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(position)).getText().toString();
    }

    /**
     * The wait ends only when the list has an adapter and at least one laid-out row, so callers
     * can use getChildAt(0) at once.
     */
    private static ListView rows(final ListFragment tab) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab.getView() != null && tab.getListView().getAdapter() != null && tab.getListView().getChildCount() > 0;
            }
        });
        return tab.getListView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The intent the member's tap on the first row of the inbox tab starts; the main screen then stops. */
    private Intent tapRow(JSONObject me, int tab) throws Exception {
        // The inbox is opened and the tab's first row tapped. The main screen is then paused and
        // stopped, as when another screen covers it. The intent is returned so the conversation
        // screen can be built separately, and more than once.
        InboxFragment inbox = openInbox(me);
        rows(tab(inbox, tab)).getChildAt(0).performClick();
        Intent intent = nextStarted(main.get());
        main.pause().stop();
        return intent;
    }

    /**
     * The wait ends when either the chat list or the error layout becomes visible, so show also
     * serves the failed-load test. Only a visible list is followed by a wait for one more Faye
     * subscription.
     */
    private static ActivityController<ConversationShowActivity> show(Intent intent) {
        int subscribed = logs("FayeClient", "/meta/subscribe successful: true");
        final ActivityController<ConversationShowActivity> screen = Robolectric.buildActivity(ConversationShowActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.get().findViewById(R.id.chat_list_view).getVisibility() == View.VISIBLE
                        || screen.get().findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE;
            }
        });
        if (screen.get().findViewById(R.id.chat_list_view).getVisibility() == View.VISIBLE) waitSubscribed(subscribed);
        return screen;
    }

    /**
     * Tab 0 is the inbox folder and tab 1 is favourites, as the title checks in the first test
     * show.
     */
    private ConversationShowActivity openConversation(JSONObject me, int tab) throws Exception {
        return show(tapRow(me, tab)).get();
    }

    /**
     * Lets 10 ms of posted work run first, so the list reflects the latest adapter changes.
     */
    private static ListView chat(ConversationShowActivity screen) {
        idle(10);
        return (ListView) screen.findViewById(R.id.chat_list_view);
    }

    /**
     * Header views are left out of the count. While older messages remain, the list has a header
     * row, which the second test clicks.
     */
    private static int messages(ConversationShowActivity screen) {
        ListView list = chat(screen);
        return list.getCount() - list.getHeaderViewsCount();
    }

    /**
     * fromEnd 0 is the last laid-out row and 1 the row above it; only children on screen count.
     */
    private static View lastRow(ConversationShowActivity screen, int fromEnd) {
        ListView list = chat(screen);
        return list.getChildAt(list.getChildCount() - 1 - fromEnd);
    }

    /**
     * Appends the text, so it adds to whatever the field already holds, such as earlier text or
     * emoticons.
     */
    private static void type(ConversationShowActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_chat)).append(text);
    }

    /**
     * Waits for the count to rise by exactly one. The typed message joins the list even when its
     * request later fails, as the failed-send test relies on.
     */
    private static void sendTyped(final ConversationShowActivity screen) {
        final int before = messages(screen);
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return messages(screen) == before + 1; }
        });
    }

    /**
     * A row whose send failed shows its errorFont icon.
     */
    private static boolean failed(View row) {
        return row.findViewById(R.id.errorFont).getVisibility() == View.VISIBLE;
    }

    /**
     * The glyph comes from a FontAwesomeText set to the same code, so the assertions compare with
     * whatever text the library draws for that icon.
     */
    private static String icon(String code) {
        FontAwesomeText probe = new FontAwesomeText(RuntimeEnvironment.getApplication(), null);
        probe.setIcon(code);
        return probe.getText().toString();
    }

    @Test
    public void inboxTabsShowTheServersUnreadCountsPageRefreshAndARowOpensItsConversation() throws Exception {
        // Worked numbers: ten members write once each and omar twice, which gives Inbox(12).
        // Fadi's and Spam's single messages move to favourites and ignored once marked, giving
        // Favourites(1) and Ignored(1).
        JSONObject me = member("Hala"), fadi = member("Fadi"), spam = member("Spam"), omar = member("omar");
        for (int i = 0; i < 10; i++) send(member("Member"), me, "hi");
        send(fadi, me, "hi from a favourite");
        act(me, fadi, "addtofav");
        send(spam, me, "buy now");
        act(me, spam, "block_me");
        send(omar, me, "hello");
        int conv = send(omar, me, "are you there?");

        InboxFragment inbox = openInbox(me);
        // All three tabs are waited on so each has loaded before any title is read; idle(200) then
        // lets the counts reach the titles.
        final ListView list = rows(tab(inbox, 0));
        rows(tab(inbox, 1));
        rows(tab(inbox, 2));
        idle(200);
        assertEquals("Inbox(12)", title(inbox, 0));
        assertEquals("Favourites(1)", title(inbox, 1));
        assertEquals("Ignored(1)", title(inbox, 2));
        ViewGroup strip = (ViewGroup) ((ViewGroup) inbox.getView().findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < 3; i++) assertEquals(Color.parseColor("#128B0D"), ((TextView) strip.getChildAt(i)).getCurrentTextColor());
        assertEquals("OMAR", text(list.getChildAt(0), R.id.conv_user_name_field));
        // Omar's two messages share one conversation, so his row shows 2 and the later body.
        assertEquals("2", text(list.getChildAt(0), R.id.unread_conv_count_field));
        assertEquals("are you there?", text(list.getChildAt(0), R.id.conv_message_body));

        // The main folder holds eleven conversations, the ten members' and omar's. Scrolling to
        // the end and ending the scroll with IDLE asks for the next page, and reaching 11 rows
        // shows it was appended.
        list.setSelection(list.getCount() - 1);
        idle(10);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getCount() - list.getFooterViewsCount() == 11; }
        });

        // A third message from omar, then the swipe layout's listener is called directly as a pull
        // would; the row count goes from 2 to 3 and the title from 12 to 13.
        send(omar, me, "hello?");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab(inbox, 0).getView().findViewById(R.id.swipelayout),
                "mListener")).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 && text(list.getChildAt(0), R.id.unread_conv_count_field).equals("3");
            }
        });
        idle(200);
        assertEquals("Inbox(13)", title(inbox, 0));

        list.getChildAt(0).performClick();
        Intent intent = nextStarted(main.get());
        assertEquals(ConversationShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(conv, intent.getIntExtra("conversation_id", 0));
        // The intent carries the name as given at sign-up, in lower case, while the row showed it
        // in upper case.
        assertEquals("omar", intent.getStringExtra("conversationUserName"));
    }

    @Test
    public void conversationShowsThePartnerAndLoadsOlderMessagesFromItsHeader() throws Exception {
        // Paul is an account the test server already holds, so his conversation has a name and
        // picture of its own.
        JSONObject me = member("Hala"), paul = user("paul@example.com");
        int conv = send(me, paul, "hi paul");
        http("GET", "/messages/" + conv + ".json", paul.getString("token"), null);
        // With hi paul, the conversation holds 21 messages. The screen first shows the latest 20
        // and a header row for the older one.
        for (int i = 1; i <= 20; i++) send(paul, me, "message " + i);
        act(me, paul, "addtofav");

        // Tab 1 is favourites, where paul's conversation sits after addtofav.
        final ConversationShowActivity screen = openConversation(me, 1);
        assertEquals("Paul", text(screen.findViewById(R.id.conv_header), R.id.conv_user_name));
        assertEquals(icon("fa-heart"), text(screen.findViewById(R.id.conv_header), R.id.profileFavText));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idle(10); // Picasso waits for the avatar to be drawn at its size
                // getCreatedFromResId is -1 once the avatar is a loaded image rather than a
                // drawable resource such as the placeholder.
                return shadowOf(((ImageView) screen.findViewById(R.id.conv_avatar)).getDrawable()).getCreatedFromResId() == -1;
            }
        });
        assertEquals(20, messages(screen));
        assertEquals("message 20", text(lastRow(screen, 0), R.id.message_text));

        ListView list = chat(screen);
        list.setSelection(0);
        idle(10);
        // After setSelection(0), the first child is the header row; clicking it loads the
        // remaining message.
        list.getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return messages(screen) == 21; }
        });
        // With no older messages left, the header is removed, so hi paul becomes the first row.
        assertEquals(0, chat(screen).getHeaderViewsCount());
        assertEquals("hi paul", text(chat(screen).getChildAt(0), R.id.message_text));
    }

    @Test
    public void aMessageTypedWithTheEmoticonBarShowsLiveInThePartnersConversationIsMarkedReadAndFayeLeavesWithTheScreen() throws Exception {
        final JSONObject amal = member("amal"), badr = member("badr");
        final int conv = send(badr, amal, "hello");
        // Every MediaPlayer gets a 300 ms clip and each creation is counted, so the partner's
        // new-message sound can be checked to play exactly once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        final int[] sounds = {0};
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds[0]++;
            }
        });
        ActivityController<ConversationShowActivity> badrs = show(tapRow(badr, 0));
        final ConversationShowActivity badrScreen = badrs.get();
        // badr's phone: a socket.io connection of its own, as each of the app's screens has
        Socket phone = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS).connect();
        // add_user with badr's id and secret puts him online; the wait reads amal's main folder
        // until its first conversation says online.
        phone.emit("add_user", new JSONObject().put("id", badr.getInt("id")).put("secret", badr.getString("secret")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return folder(amal, "main").getJSONArray("conversations").getJSONObject(0).getBoolean("online");
            }
        });
        ConversationShowActivity amalScreen = openConversation(amal, 0);
        assertEquals("Online", text(amalScreen.findViewById(R.id.conv_header), R.id.conv_online));

        // Worked example: see you is typed, the first two emoticons are added and the bar's delete
        // key removes the second. That leaves see you followed by U+1F600, the first emoticon of
        // the keyboard's list.
        type(amalScreen, "see you ");
        amalScreen.findViewById(R.id.btn_face).performClick();
        GridView panel = (GridView) amalScreen.findViewById(R.id.view_epv);
        panel.performItemClick(null, 0, 0);
        panel.performItemClick(null, 1, 1);
        ViewGroup tools = (ViewGroup) amalScreen.findViewById(R.id.view_etv);
        tools.getChildAt(tools.getChildCount() - 1).performClick(); // the bar's delete key
        sendTyped(amalScreen);
        final String sent = "see you " + new String(Character.toChars(0x1F600));
        assertEquals(sent, text(lastRow(amalScreen, 0), R.id.message_text));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return messages(badrScreen) == 2; }
        });
        assertEquals(sent, text(lastRow(badrScreen, 0), R.id.message_text));
        // Only badr's screen got a message from the other side, so one player was created.
        assertEquals(1, sounds[0]);
        assertEquals(View.VISIBLE, lastRow(amalScreen, 0).findViewById(R.id.user_reply_status).getVisibility());
        // The server stores the emoji as the :grinning: shortcode; the sent text is the second
        // message of the page, after hello.
        assertEquals("see you :grinning:", new JSONObject(http("GET", "/messages/" + conv + "/load_more.json?page=1",
                amal.getString("token"), null)).getJSONArray("messages").getJSONObject(1).getString("body"));

        // Two seconds of looper time, then a wait until badr's main folder shows no unread
        // messages, which is how reading is checked here.
        idle(2000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return folder(badr, "main").getInt("unread_for_folder") == 0; }
        });
        final int closed = logs("FayeClient", "closed");
        // Stopping badr's screen must close its Faye client, seen as one more closed line in the
        // log.
        badrs.pause().stop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return logs("FayeClient", "closed") > closed; }
        });
        phone.disconnect();
    }

    @Test
    public void aMessageThatFailedToSendIsRemovedOrRetriedFromItsMenu() throws Exception {
        JSONObject me = member("Hala"), omar = member("omar");
        int conv = send(omar, me, "hello");
        final ConversationShowActivity screen = openConversation(me, 0);
        // The network goes down only after the conversation has loaded, so only the two sends
        // fail.
        networkDown();
        type(screen, "first");
        sendTyped(screen);
        type(screen, "second");
        sendTyped(screen);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failed(lastRow(screen, 1)) && failed(lastRow(screen, 0));
            }
        });
        // The network is back before the menu is used, so the retry can reach the server.
        ProxySelector.setDefault(NETWORK);

        lastRow(screen, 1).performLongClick();
        // Menu item 1 removes the older failed message, first, leaving hello and second.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, messages(screen));
        assertEquals("second", text(lastRow(screen, 0), R.id.message_text));
        lastRow(screen, 0).performLongClick();
        // Menu item 0 retries second; once it succeeds, the row shows its reply status.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return lastRow(screen, 0).findViewById(R.id.user_reply_status).getVisibility() == View.VISIBLE; }
        });
        JSONArray held = new JSONObject(http("GET", "/messages/" + conv + "/load_more.json?page=1", omar.getString("token"), null))
                .getJSONArray("messages");
        // The server holds only hello and second, since first was removed before it was ever sent.
        assertEquals(2, held.length());
        assertEquals("second", held.getJSONObject(1).getString("body"));
    }

    @Test
    public void theScreensRequestsShareOneQueueThatStopsWithTheScreen() throws Exception {
        JSONObject me = member("Hala"), omar = member("omar");
        send(omar, me, "hello");
        Intent intent = tapRow(me, 0);
        // Counted after the main screen has stopped and before the conversation screen exists.
        final int before = volleyThreads();
        ActivityController<ConversationShowActivity> screen = show(intent);
        for (String text : new String[]{"one", "two"}) {
            type(screen.get(), text);
            sendTyped(screen.get());
        }
        // The screen's load and its two sends add at most one queue, which is four threads.
        assertEquals(true, volleyThreads() <= before + 4);
        // Destroying the screen must stop that queue, bringing the count back to where it was.
        screen.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return volleyThreads() == before; }
        });
    }

    @Test
    public void headerButtonsFavouriteGiftReportBlockAndTheNameDoTheirJobs() throws Exception {
        final JSONObject me = member("Hala"), omar = member("omar");
        send(omar, me, "hello");
        ConversationShowActivity screen = openConversation(me, 0);
        FontAwesomeText heart = (FontAwesomeText) screen.findViewById(R.id.profileFavText);
        assertEquals(icon("fa-heart-o"), heart.getText().toString());
        // The wait below checks the server's favourites folder first, then the heart icon once the
        // app's answer arrives.
        screen.findViewById(R.id.profileFavBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return folder(me, "favourites").getJSONArray("conversations").length() == 1; }
        });
        waitFor(new Callable<Boolean>() { // the app's answer comes, then the heart turns over
            public Boolean call() { idle(100); return icon("fa-heart").equals(heart.getText().toString()); }
        });

        screen.findViewById(R.id.conv_user_name).performClick();
        // The intents are read at once because the name and gift buttons start their screens
        // without a request; each carries omar's profile_id.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileShowActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(omar.getInt("profile_id"), profile.getIntExtra("profile_id", 0));
        screen.findViewById(R.id.profilegiftBtn).performClick();
        Intent gift = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendGiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(omar.getInt("profile_id"), gift.getIntExtra("profile_id", 0));

        screen.findViewById(R.id.profileReportBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(new Callable<Boolean>() {
            // The report is checked by reporting again over HTTP and looking for already reported
            // in the answer.
            public Boolean call() throws Exception { return act(me, omar, "report_me").contains("already reported"); }
        });
        screen.findViewById(R.id.profileBlockBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Blocking returns to the main screen and moves the conversation to the ignored folder.
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(1, folder(me, "ignored").getJSONArray("conversations").length());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsTapLoadsAgain() throws Exception {
        JSONObject me = member("Hala"), omar = member("omar");
        send(omar, me, "hello");
        Intent intent = tapRow(me, 0);
        // The network goes down after tapRow, so the inbox has loaded and only the conversation's
        // load fails.
        networkDown();
        final ConversationShowActivity screen = show(intent).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorLayout).getVisibility());
        ProxySelector.setDefault(NETWORK);
        // The network is back, so tapping the error layout loads the conversation and shows hello.
        screen.findViewById(R.id.errorLayout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return screen.findViewById(R.id.chat_list_view).getVisibility() == View.VISIBLE; }
        });
        assertEquals("hello", text(lastRow(screen, 0), R.id.message_text));
    }

    @Test
    public void anAvatarThatFailsToLoadKeepsItsPlaceholderAndIsNotFetchedOverAndOver() throws Exception {
        JSONObject me = member("Hala"), omar = member("omar");
        // Omar gets a picture on the server, so there is an avatar for the app to fetch.
        server.addPicture(omar.getString("email"), "profile", true);
        send(omar, me, "hello");
        Intent intent = tapRow(me, 0);
        final int[] fetches = new int[1];
        final HttpServer missing = answering(404, "", fetches);
        ProxySelector.setDefault(new ProxySelector() { // the pictures are missing
            public List<Proxy> select(URI uri) {
                // Threads are told apart by name: only Picasso's get the server that answers 404,
                // and every other request uses the normal network.
                if (!Thread.currentThread().getName().startsWith("Picasso")) return NETWORK.select(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, missing.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        ConversationShowActivity screen = show(intent).get();
        letRepliesArrive(1500);
        assertEquals(R.drawable.image_bg, shadowOf(((ImageView) screen.findViewById(R.id.conv_avatar)).getDrawable()).getCreatedFromResId());
        // Between one and three fetches in 1.5 s: a failed avatar is requested but not again and
        // again.
        assertEquals(true, fetches[0] > 0 && fetches[0] <= 3);
    }

    @Test
    public void aMemberWhoBlockedYouCantBeWrittenTo() throws Exception {
        JSONObject me = member("Hala"), omar = member("omar");
        send(omar, me, "hello");
        Intent intent = tapRow(me, 0);
        final ConversationShowActivity screen = show(intent).get();
        // Omar blocks the member after the screen has loaded, so the send fails. The screen opened
        // again with the same intent then hides the keyboard and shows cant_send_text.
        act(omar, me, "block_me");
        type(screen, "still there?");
        sendTyped(screen);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return failed(lastRow(screen, 0)); }
        });
        ConversationShowActivity again = show(intent).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cant_send_text).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.key_board_l).getVisibility());
    }

    @Test
    public void twoNewMessagesOfAFolderRaiseItsCountTwice() throws Exception {
        InboxFragment inbox = openInbox(member("Hala"));
        // Two calls for main give a count of 2 and the title Inbox (2), written with a space,
        // unlike the strip's Inbox(12).
        inbox.increaseFolderCount("main");
        inbox.increaseFolderCount("main");
        InboxPagerAdapter pages = (InboxPagerAdapter) ((ViewPager) inbox.getView().findViewById(R.id.vpPager)).getAdapter();
        assertEquals(2, pages.getNumber_of_main());
        assertEquals("Inbox (2)", pages.getInbox_title());
    }

    /** Eleven conversations (two pages) in each of the member's folders: inbox, favourites, ignored. */
    private static void fullFolders(JSONObject me) throws Exception {
        // Each round adds three members, one per folder, so eleven rounds make 33 members and
        // eleven conversations in each folder.
        for (int i = 0; i < 11; i++) {
            JSONObject other = member("Main"), fav = member("Fav"), ignored = member("Ignored");
            send(other, me, "hi");
            send(fav, me, "hi");
            act(me, fav, "addtofav");
            send(ignored, me, "hi");
            act(me, ignored, "block_me");
        }
    }

    private static void scrolledToEnd(ListView list) {
        // Selecting the last row puts the list at its end; idle lets the layout run before the
        // scroll is ended.
        list.setSelection(list.getCount() - 1);
        idle(10);
    }

    /** The list's scroll stops, as at the end of a member's swipe. */
    private static void scrollStops(ListView list) {
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Calls the swipe layout's listener, read by reflection, as a pull-down gesture would.
     */
    private static void pullToRefresh(ListFragment tab) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab.getView().findViewById(R.id.swipelayout),
                "mListener")).onRefresh();
    }

    @Test
    public void unreadablePagesShowTheErrorAndPagingGoesOnAfterwards() throws Exception {
        JSONObject me = member("Hala");
        fullFolders(me);
        InboxFragment inbox = openInbox(me);
        for (int t = 0; t < 3; t++) {
            final ListFragment tab = tab(inbox, t);
            final ListView list = rows(tab);
            // The answer {} comes with status 200 but without a page's data, so the next-page load
            // gets an unreadable answer.
            networkAnswers("{}");
            scrolledToEnd(list);
            scrollStops(list);
            waitFor(new Callable<Boolean>() { // the unreadable page came back
                public Boolean call() { return ((View) ReflectionHelpers.getField(tab, "loadingText")).getVisibility() != View.VISIBLE; }
            });
            // networkBack stops the answering server and restores the default selector; ending the
            // scroll again must still bring page two, giving 11 rows.
            networkBack();
            scrollStops(list);
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return list.getCount() - list.getFooterViewsCount() == 11; }
            });

            // The refresh also gets {}, so the tab must show its error layout with the progress
            // bar left invisible.
            networkAnswers("{}");
            pullToRefresh(tab);
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return tab.getView().findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE; }
            });
            assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.inboxProgressBar1).getVisibility());
            networkBack();
        }
    }

    @Test
    public void refreshingTheInboxKeepsOneRequestQueueATabWhichStopWhenTheInboxIsLeft() throws Exception {
        JSONObject me = member("Hala"), fav = member("Fav"), ignored = member("Ignored");
        send(member("omar"), me, "hello");
        send(fav, me, "hi");
        act(me, fav, "addtofav");
        send(ignored, me, "hi");
        act(me, ignored, "block_me");
        InboxFragment inbox = openInbox(me);
        for (int t = 0; t < 3; t++) rows(tab(inbox, t));
        // Counted once all three tabs have loaded. Three refreshes on each tab must then add no
        // threads.
        int before = volleyThreads();
        for (int t = 0; t < 3; t++) {
            final ListFragment tab = tab(inbox, t);
            for (int i = 0; i < 3; i++) {
                pullToRefresh(tab);
                waitFor(new Callable<Boolean>() {
                    public Boolean call() { return tab.getView().findViewById(R.id.inboxProgressBar1).getVisibility() == View.INVISIBLE; }
                });
            }
        }
        assertEquals(before, volleyThreads());
        main.get().selectItem(12);
        // Worked number: three tab queues of four threads each, so leaving the inbox must drop 12
        // threads.
        final int left = before - 12;
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return volleyThreads() <= left; }
        });
    }

    @Test
    public void aPageThatFailsAfterTheInboxWasLeftIsDropped() throws Exception {
        JSONObject me = member("Hala");
        fullFolders(me);
        InboxFragment inbox = openInbox(me);
        ListFragment[] tabs = {tab(inbox, 0), tab(inbox, 1), tab(inbox, 2)};
        for (ListFragment tab : tabs) scrolledToEnd(rows(tab));
        // Each tab has scrolled to its end first, so ending the scroll asks for page two while the
        // network is down.
        networkDown();
        for (ListFragment tab : tabs) scrollStops(tab.getListView());
        Thread.sleep(1000); // the requests fail; their answers wait for the main thread
        // The inbox is left while the failed answers still wait on the main thread;
        // executePendingTransactions and idle then deliver them.
        main.get().selectItem(12);
        main.get().getSupportFragmentManager().executePendingTransactions();
        idle(100);
        // Once the failures arrive, no tab is still added to a fragment manager.
        for (ListFragment tab : tabs) assertFalse(tab.isAdded());
    }
}
