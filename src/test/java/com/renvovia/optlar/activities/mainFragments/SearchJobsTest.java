/*
 * Exercises the People tabs and the Search settings form of MainActivity, seeding members and
 * saved searches over HTTP before the activity starts. Static helpers return a tab's list only
 * once its fragment has a view and its progress bar is hidden. They also read the "searching for"
 * header, fire a tab's pull-to-refresh through the layout's private listener, and compare the
 * whole settings form with expected spinner positions, switches and range bars. Tests check both
 * what the screen shows and what the server stored, such as the search read back from
 * /getsearchdata.json after pressing Search. The real-spinner system property is set before each
 * test and cleared after it.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.activities.peopleTabsFragments.AllMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.NewMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.OnlineMembersFragment;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import static com.renvovia.optlar.activities.mainFragments.HomeJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** People (PeopleFragment and its tabs) and Search settings (SearchSettingsFragment) inside MainActivity. */
public class SearchJobsTest extends AppTest {

    /**
     * form compares positions[i] with the spinner at SPINNERS[i], so every expected-positions
     * array lists fourteen values in exactly this order.
     */
    static final int[] SPINNERS = {R.id.lookingToMeetSpinner, R.id.lookingForSpinner, R.id.kidsSpinner, R.id.zodiacSpinner,
            R.id.educationSpinner, R.id.buildSpinner, R.id.ethSpinner, R.id.religionSpinner, R.id.smokingSpinner,
            R.id.drinkingSpinner, R.id.accSpinner, R.id.incomeSpinner, R.id.country_spinner, R.id.city_spinner};

    // Spinners as on a device: a selection is reported once it changes, on layout (Robolectric's default reports
    // every setSelection at once, which loops the country spinner's listener that selects its own position)
    @Before
    public void realSpinners() {
        // Set before the test body creates any activity, so every spinner it builds uses the
        // device behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared so the property does not carry into other tests run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Saves the member's search as the app's form sends it. */
    static void search(JSONObject u, String q) throws Exception {
        // q is spliced into the body verbatim, so callers write it in the same unquoted-key,
        // single-quoted style the tests use.
        http("POST", "/update_search.json", u.getString("token"), "{q:" + q + "}");
    }

    static JSONObject saved(JSONObject u) throws Exception {
        // Returns info.qy from the server's reply: the stored search under the same keys the
        // update sends, which the tests compare key by key.
        return new JSONObject(http("GET", "/getsearchdata.json", u.getString("token"), null)).getJSONObject("info").getJSONObject("qy");
    }

    /** The list of a People tab once it has loaded (null before). */
    static ListView tab(MainActivity a, Class<? extends ListFragment> c) {
        Fragment people = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Returns null while another fragment fills content_frame, so waitFor loops can poll this
        // before selectItem's transaction has run.
        if (!(people instanceof PeopleFragment)) return null;
        // A tab counts as loaded only once its view exists and its progress bar is not visible.
        // Otherwise the loop moves on, and the method returns null if no tab qualifies.
        for (Fragment f : people.getChildFragmentManager().getFragments())
            if (c.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.inboxProgressBar1).getVisibility() != View.VISIBLE)
                return ((ListFragment) f).getListView();
        return null;
    }

    static List<String> names(MainActivity a, Class<? extends ListFragment> c) {
        // Reads each row's name field through HomeJobsTest.names. Callers first wait until tab
        // returns a list.
        return HomeJobsTest.names(tab(a, c), R.id.conv_user_name_field);
    }

    /** The "you are searching for" text: the list's header, or the box above an empty list. */
    static String header(ListView list) {
        // When there are rows, the header is the adapter's first view. When there are none, the
        // text is looked up two parents above the list, in the box shown over an empty list.
        View v = rows(list).getCount() > 0 ? list.getAdapter().getView(0, null, list) : (View) list.getParent().getParent();
        return text(v, R.id.textSearch);
    }

    static void pullToRefresh(MainActivity a) throws Exception {
        pullToRefresh(a, OnlineMembersFragment.class);
    }

    static void pullToRefresh(MainActivity a, Class<? extends ListFragment> c) throws Exception {
        // The tab's list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) ((View) tab(a, c).getParent());
        // The refresh listener is read from the private mListener field by reflection and called
        // directly. This runs the tab's refresh code without a swipe gesture, and throws
        // NoSuchFieldException if the field has another name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Opens Search settings and waits until the saved search is in the form. */
    static MainActivity searchSettings(JSONObject me) throws Exception {
        MainActivity a = main(me);
        // Position 7 opens Search settings. The wait holds until the looking-for spinner has an
        // adapter, and settle then lets the saved search fill the form.
        a.selectItem(7);
        waitFor(() -> a.findViewById(R.id.lookingForSpinner) != null
                && ((Spinner) a.findViewById(R.id.lookingForSpinner)).getAdapter() != null);
        settle();
        return a;
    }

    /**
     * ranges holds min/max pairs for age, height and weight in that order. For example, 25, 40,
     * 160, 190, 50, 90 means age 25 to 40, height 160 to 190 and weight 50 to 90.
     */
    static void form(MainActivity a, int[] positions, boolean near, boolean matching, int... ranges) {
        for (int i = 0; i < SPINNERS.length; i++)
            assertEquals("spinner " + i, positions[i], ((Spinner) a.findViewById(SPINNERS[i])).getSelectedItemPosition());
        assertEquals(near, ((Switch) a.findViewById(R.id.nearMeSwitch)).isChecked());
        assertEquals(matching, ((Switch) a.findViewById(R.id.orderByMatchingSwitch)).isChecked());
        int[] bars = {R.id.ageRange, R.id.heightRange, R.id.weightRange};
        for (int i = 0; i < 3; i++) {
            RangeSeekBar bar = (RangeSeekBar) a.findViewById(bars[i]);
            // The bar's selected values come back as Number, so they are compared as ints.
            assertEquals(ranges[2 * i], ((Number) bar.getSelectedMinValue()).intValue());
            assertEquals(ranges[2 * i + 1], ((Number) bar.getSelectedMaxValue()).intValue());
        }
    }

    static void pressSearch(MainActivity a) {
        a.findViewById(R.id.searchFormBtn).performClick();
        // Pressing Search leads to the People screen; the wait ends once its All tab has loaded.
        waitFor(() -> tab(a, AllMembersFragment.class) != null);
    }

    @Test
    public void peopleTabsFollowTheSavedSearchWithHeaderPagingTapAndMenu() throws Exception {
        JSONObject me = member("Seeker", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        search(me, "{gender_eq:'female',country_eq:'Germany',city_eq:'Hamburg',age_gteq:'20'}");
        JSONObject newest = null;
        // Eleven women in Hamburg are made in order, so the last one, Hb10, is the newest, and
        // together they fill more than one page of ten.
        for (int i = 0; i <= 10; i++) newest = member("Hb" + i, "{gender:'female',looking_for:'guy',location:'Hamburg,Germany'}");
        // A man in the same city, whom the saved gender filter must keep out of every tab.
        member("Hbmale", "{gender:'male',looking_for:'girl',location:'Hamburg,Germany'}");
        MainActivity a = main(me);
        a.selectItem(2);
        waitFor(() -> tab(a, AllMembersFragment.class) != null);
        ListView all = tab(a, AllMembersFragment.class);
        List<String> shown = names(a, AllMembersFragment.class);
        assertEquals(10, shown.size());
        assertEquals("Hb10", shown.get(0));
        assertTrue(header(all), header(all).matches("You are searching for All women with age above 20 .*living in Hamburg,Germany.*"));
        View row = rows(all).getView(0, null, all);
        assertEquals(R.drawable.ic_female, shadowOf(((ImageView) row.findViewById(R.id.profileGenderImage))
                .getDrawable()).getCreatedFromResId());

        // Scrolling to the end asks for the next page, which adds the oldest match, Hb0, at index
        // 10.
        scrollToEnd(all);
        waitFor(() -> rows(all).getCount() > 10);
        assertEquals("Hb0", names(a, AllMembersFragment.class).get(10));

        ((ViewPager) a.findViewById(R.id.vpPager)).setCurrentItem(2);
        waitFor(() -> tab(a, NewMembersFragment.class) != null);
        assertEquals("Hb10", names(a, NewMembersFragment.class).get(0));
        assertFalse(names(a, NewMembersFragment.class).contains("Hbmale"));

        // row was built from the adapter before paging, at position 0, so its click must open the
        // newest member's profile.
        row.performClick();
        Intent shownProfile = nextStarted(a);
        assertEquals(ProfileShowActivity.class.getName(), shownProfile.getComponent().getClassName());
        assertEquals(newest.getInt("profile_id"), shownProfile.getIntExtra("profile_id", 0));

        // On the People screen this menu item leads to Search settings.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        settle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchSettingsFragment);
    }

    @Test
    public void onlineTabFollowsPresenceOnPullToRefresh() throws Exception {
        JSONObject me = member("Watcher", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        search(me, "{gender_eq:'female',country_eq:'Monaco'}");
        JSONObject her = member("Mia", "{gender:'female',looking_for:'guy',location:'Monaco'}"); // a country without cities
        MainActivity a = main(me);
        a.selectItem(2);
        waitFor(() -> tab(a, OnlineMembersFragment.class) != null);
        // Without an open socket the new member is not online, so she is missing from the Online
        // tab at first.
        assertFalse(names(a, OnlineMembersFragment.class).contains("Mia"));
        assertTrue(header(tab(a, OnlineMembersFragment.class)).startsWith("You are searching for Online women"));

        // The open socket makes her present, and the refresh must then list her.
        Socket socket = connect(her);
        pullToRefresh(a);
        waitFor(() -> names(a, OnlineMembersFragment.class).contains("Mia"));
        ListView online = tab(a, OnlineMembersFragment.class);
        // The row's message-body field shows her location.
        assertEquals("Monaco", text(rows(online).getView(names(a, OnlineMembersFragment.class).indexOf("Mia"), null, online), R.id.conv_message_body));

        socket.disconnect();
        // She is marked offline on the server as well as disconnected, and the next refresh must
        // drop her.
        online(her, false);
        pullToRefresh(a);
        waitFor(() -> tab(a, OnlineMembersFragment.class) != null && !names(a, OnlineMembersFragment.class).contains("Mia"));
    }

    @Test
    public void searchSettingsShowTheSavedSearchAndSaveItBackThenPeopleObeyIt() throws Exception {
        JSONObject me = member("Finder", "{gender:'male',looking_for:'girl',location:'Giza,Egypt'}");
        // The saved search sets every spinner, both switches and all three ranges, so the form
        // check below covers the whole form.
        String q = "{relations_id_eq:'3',gender_eq:'female',education_eq:'higher',z_sign_eq:'leo',build_eq:'average',"
                + "ethnicity_eq:'european',smoker_eq:'nop',drinking_eq:'so',income_eq:'avincome',accomodation_eq:'pri',"
                + "religion_eq:'isl',kids_eq:'nolike',country_eq:'Egypt',city_eq:'Giza',age_gteq:'25',age_lteq:'40',"
                + "height_gteq:'160',height_lteq:'190',weight_gteq:'50',weight_lteq:'90',near:'1',matching_first:'1'}";
        search(me, q);
        // The profile ends in "build:", so the two members appended below differ only in build,
        // and only the saved build filter separates them.
        String fits = "{gender:'female',looking_for:'guy',location:'Giza,Egypt',relation_ids:[3],education:'higher',"
                + "ethnicity:'european',smoker:'nop',drinking:'so',income:'avincome',accommodation:'pri',religion:'isl',"
                + "kids:'nolike',birthday:'1-8-1990',height:170,weight:60,build:";
        member("Fits", fits + "'average'}");
        member("Slim", fits + "'slim'}");
        MainActivity a = searchSettings(me);
        form(a, new int[]{1, 3, 2, 5, 3, 2, 1, 6, 1, 2, 1, 3, 1, 3}, true, true, 25, 40, 160, 190, 50, 90);

        pressSearch(a);
        List<String> shown = names(a, AllMembersFragment.class);
        assertTrue(shown.contains("Fits"));
        assertFalse(shown.contains("Slim"));
        // Every key the test saved must come back unchanged after pressing Search, which shows the
        // form writes back exactly what it loaded.
        JSONObject sent = new JSONObject(q), kept = saved(me);
        for (Iterator<String> k = sent.keys(); k.hasNext(); ) {
            String key = k.next();
            assertEquals(key, sent.getString(key), kept.getString(key));
        }
    }

    @Test
    public void resetClearsTheFormAndSavesAnEmptySearch() throws Exception {
        JSONObject me = member("Resetter", "{gender:'male',looking_for:'girl',location:'Monaco,Monaco'}");
        // a country without cities, its name standing as the city
        search(me, "{gender_eq:'female',build_eq:'slim',country_eq:'Monaco',city_eq:'Monaco',age_gteq:'30',near:'1'}");
        MainActivity a = searchSettings(me);
        form(a, new int[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 0}, true, false, 30, 80, 150, 220, 40, 180);

        // On Search settings the same menu item resets the form.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        settle();
        // new int[14] is all zeros, so every spinner is back at its first position. The age
        // minimum returns to 18, while the other bounds already had their default values.
        form(a, new int[14], false, false, 18, 80, 150, 220, 40, 180);
        pressSearch(a);
        JSONObject kept = saved(me);
        for (Iterator<String> k = kept.keys(); k.hasNext(); ) {
            String key = k.next();
            // After a reset every stored key is empty, except near and matching_first, which are
            // stored as "0".
            assertEquals(key, key.matches("near|matching_first") ? "0" : "", kept.getString(key));
        }
    }

    @Test
    public void refreshingThePeopleTabsKeepsOneRequestQueueEach() throws Exception {
        JSONObject me = member("Refresher", "{gender:'male',looking_for:'girl',location:'Cairo,Egypt'}");
        MainActivity a = main(me);
        a.selectItem(2);
        waitFor(() -> tab(a, AllMembersFragment.class) != null && tab(a, OnlineMembersFragment.class) != null);
        // Threads before three rounds of refreshing both tabs. Fewer than 4 new ones can only hold
        // if each tab keeps reusing one request queue.
        int threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            pullToRefresh(a, AllMembersFragment.class);
            pullToRefresh(a, OnlineMembersFragment.class);
            waitFor(() -> tab(a, AllMembersFragment.class) != null && tab(a, OnlineMembersFragment.class) != null);
        }
        assertTrue(volleyThreads() - threads < 4);
    }
}
