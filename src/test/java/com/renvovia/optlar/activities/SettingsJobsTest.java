/*
 * Drives the Settings screen of MainActivity through Robolectric against the server reached by
 * http(), checking that the Account, Privacy and E-mail tabs show a member's data and send their
 * changes. settingsOf builds each test's starting point: it signs up a new member, fills the
 * profile over http, logs in, opens Settings from the drawer and returns one tab's root view,
 * leaving token, pid and main set for the later steps. Tests change widgets, click a form's button
 * and poll the server's settings JSON through saveAndWait until the change lands, then assert the
 * remaining fields. The before/after pair switches Robolectric to the framework's spinner
 * selection around every test.
 */
package com.renvovia.optlar.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.SettingsUi.AccountFragment;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (MainActivity, drawer item Settings): the Account, Privacy and E-mail settings tabs. */
public class SettingsJobsTest extends AppTest {

    /**
     * Auth token of the member made by the latest settingsOf call; settings() and the direct http
     * checks send it, so it must be set before either runs.
     */
    private String token;
    /**
     * Profile id of that member, used in the profile URLs and matched against search results by
     * inSearch.
     */
    private int pid;
    /**
     * Activity opened by settingsOf, or set directly in the last test; tests that reach fragments
     * or wait on finishing read it, so they need one of those two first.
     */
    private MainActivity main;

    // Robolectric's Spinner.setSelection calls the item listener at once, even for the position already selected,
    // so AccountFragment's country listener (which selects its country again) would call itself without end; a
    // device only reports a changed selection, after layout. Use the framework's own selection for these tests.
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared after each test so the property set in the @Before method does not carry over
        // into tests run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A new member living in the given "City,Country" opens Settings from the drawer; returns the tab's root view. */
    private View settingsOf(String location, int tab) throws Exception {
        // A new address from newEmail, so signUp creates a separate member for this call.
        String email = newEmail();
        JSONObject u = signUp("Tess", email);
        token = u.getString("token");
        pid = u.getInt("profile_id");
        // The gender, birthday and "City,Country" location set here are what the Account tab must
        // show; the tests check the female radio button and the city and country split from this
        // string.
        http("PUT", "/profiles/" + pid + ".json", token, "{\"profile\":{\"gender\":\"female\",\"looking_for\":\"guy\","
                + "\"birthday\":\"11-8-1997\",\"location\":\"" + location + "\",\"relation_ids\":[1]}}");
        // An empty detail object is posted after the profile update; both requests finish before
        // the app logs in and reads the settings.
        http("POST", "/profiles/" + pid + "/update_details.json", token, "{\"detail\":{}}");
        // logIn returns the intent the launch would start; building MainActivity with it and
        // setup() opens the main screen as this member.
        main = Robolectric.buildActivity(MainActivity.class, logIn(email, "secret12")).setup().get();
        // Position 13 is the drawer's Settings item, as the class comment states.
        main.selectItem(13);
        // A non-empty first name means the form was filled from the server's settings, so the tab
        // views read afterwards hold real data.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.firstNameField);
                return name != null && name.getText().length() > 0;
            }
        });
        // the city is selected a second after the form is filled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the tab
        // number picks the page: the tests use 0 for Account, 1 for Privacy and 3 for E-mail.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + tab).getView();
    }

    /**
     * Reads the member's current settings from the server with the stored token; tests use its
     * "profile", "search_data" and "emo" objects.
     */
    private JSONObject settings() throws Exception {
        return new JSONObject(http("GET", "/get_user_settings.json", token, null)).getJSONObject("settings");
    }

    private void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        // Idling the main looper runs the work the selection posts, such as the city spinner being
        // refilled after the country changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets assertions compare spinners and text fields as strings: a spinner gives its selected
     * item's text, and "" + item turns a missing selection into "null" rather than throwing.
     */
    private static String shown(View root, int id) {
        return root.findViewById(id) instanceof Spinner ? "" + ((Spinner) root.findViewById(id)).getSelectedItem()
                : ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the form's button and waits until the server holds what the condition checks. */
    private void saveAndWait(View root, int button, Callable<Boolean> saved) {
        root.findViewById(button).performClick();
        // The condition is checked against the server, so the test only goes on once the saved
        // data is there, not just when the UI reacts.
        waitFor(saved);
    }

    @Test
    public void accountShowsOwnPlaceAndSavesNameCountryCityGenderBirthday() throws Exception {
        // Egypt is the first country of the list: its city must be preselected too
        View acc = settingsOf("Alexandria,Egypt", 0);
        assertEquals("Tess", shown(acc, R.id.firstNameField));
        assertEquals("Egypt", shown(acc, R.id.country_spinner));
        assertEquals("Alexandria", shown(acc, R.id.city_spinner));
        assertTrue(((android.widget.RadioButton) acc.findViewById(R.id.girlRadio)).isChecked());

        ((TextView) acc.findViewById(R.id.firstNameField)).setText("Tessa");
        // Country position 2 has two cities, as the next line checks; with city 1 picked the saved
        // location becomes "Lyon,France", asserted at the end.
        select(acc, R.id.country_spinner, 2);
        assertEquals(2, ((Spinner) acc.findViewById(R.id.city_spinner)).getCount());
        select(acc, R.id.city_spinner, 1);
        acc.findViewById(R.id.guyRadio).performClick();
        // Clicking the birthday field shows the date picker as a DialogFragment tagged
        // "datePicker"; idling lets it attach before it is looked up.
        acc.findViewById(R.id.birthdayValueField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from zero, so month 4 is May: the field then shows "20/5/1990"
        // and the server stores "20-5-1990".
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/5/1990", shown(acc, R.id.birthdayValueField));

        // Only the new first name is polled for; location, gender and birthday are read once it
        // has arrived.
        saveAndWait(acc, R.id.accountFormBtn, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return settings().getJSONObject("profile").getString("first_name").equals("Tessa");
            }
        });
        JSONObject p = settings().getJSONObject("profile");
        assertEquals("Lyon,France", p.getString("location"));
        assertEquals("male", p.getString("gender"));
        assertEquals("20-5-1990", p.getString("normal_birthday"));
    }

    @Test
    public void accountOfACountryWithoutCitiesSavesTheCountry() throws Exception {
        View acc = settingsOf("Monaco,Monaco", 0);
        // Monaco has no cities, so the saved location keeps an empty city before the comma,
        // ",Monaco".
        assertEquals("Monaco", shown(acc, R.id.country_spinner));
        ((TextView) acc.findViewById(R.id.firstNameField)).setText("Tessa");
        saveAndWait(acc, R.id.accountFormBtn, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return settings().getJSONObject("profile").getString("first_name").equals("Tessa");
            }
        });
        assertEquals(",Monaco", settings().getJSONObject("profile").getString("location"));
    }

    @Test
    public void accountRefusesEmptyNameAndDeactivatesAfterConfirming() throws Exception {
        View acc = settingsOf("Berlin,Germany", 0);
        assertEquals("Berlin", shown(acc, R.id.city_spinner));
        ((TextView) acc.findViewById(R.id.firstNameField)).setText("");
        // With an empty name the click shows the error dialog instead of sending; its text is read
        // from the latest dialog.
        acc.findViewById(R.id.accountFormBtn).performClick();
        assertEquals("you can update empty fields", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());

        // Deactivation asks first; the confirm button of that dialog carries it out, after which
        // the activity finishes.
        acc.findViewById(R.id.deactivateBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        // After deactivating, no auth token stays on the device and the server rejects the old
        // token.
        assertNull(new UserData(RuntimeEnvironment.getApplication()).getAuth());
        assertTrue(http("GET", "/get_user_settings.json", token, null).contains("You need to log in"));
    }

    @Test
    public void accountUpdateBeforeTheFormIsFilledIsRefusedAndAFormWithoutMatchedCityIsFilled() throws Exception {
        // settingsOf only supplies the member, token and main here; its tab is replaced by a new
        // AccountFragment whose form has not been filled from settings.
        settingsOf("Berlin,Germany", 0);
        AccountFragment fresh = new AccountFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fresh).commitNow();
        View acc = fresh.getView();
        ((TextView) acc.findViewById(R.id.firstNameField)).setText("Tessa");
        // Saving before the form is filled gets the same empty-fields dialog even though a name
        // was typed.
        acc.findViewById(R.id.accountFormBtn).performClick();
        assertEquals("you can update empty fields", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());

        JSONObject s = settings();
        // Without "city_matched" in the settings passed to update_forms, the form is still filled:
        // the name and gender show, and the country falls to Egypt, the list's first, not the
        // member's Germany.
        s.remove("city_matched");
        fresh.update_forms(new JSONObject().put("settings", s));
        assertEquals("Tess", shown(acc, R.id.firstNameField));
        assertEquals("Egypt", shown(acc, R.id.country_spinner));
        assertTrue(((android.widget.RadioButton) acc.findViewById(R.id.girlRadio)).isChecked());
    }

    @Test
    public void privacySavedAndObeyedBySearchAndProfile() throws Exception {
        View pr = settingsOf("Paris,France", 1);
        // A second member acts as the viewer; before the change this member appears in the
        // viewer's search.
        JSONObject other = signUp("Olaf", newEmail());
        String otherToken = other.getString("token");
        assertTrue(inSearch(otherToken, pid));

        // The click turns allow_search off, the change saveAndWait polls for.
        pr.findViewById(R.id.allowmeSearchSwitch).performClick();
        ListView see = (ListView) pr.findViewById(R.id.canSeeMeList), send = (ListView) pr.findViewById(R.id.canSendMeList);
        // performItemClick needs a row view, so the adapter builds the one at that position; rows
        // 5 and 3 are saved as "peopletrusted" and "peoplecountry", as asserted below.
        see.performItemClick(see.getAdapter().getView(5, null, see), 5, 5);
        send.performItemClick(send.getAdapter().getView(3, null, send), 3, 3);
        saveAndWait(pr, R.id.privacyFormBtn, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !settings().getJSONObject("search_data").getBoolean("allow_search");
            }
        });
        JSONObject s = settings().getJSONObject("search_data");
        assertEquals("peopletrusted", s.getString("allow_view"));
        assertEquals("peoplecountry", s.getString("allow_msg"));
        // The saved privacy is then checked from the viewer's side: this member is gone from
        // search and the profile reply says it is private.
        assertFalse(inSearch(otherToken, pid));
        assertTrue(http("GET", "/profiles/" + pid + ".json", otherToken, null).contains("private"));
    }

    private static boolean inSearch(String token, int pid) throws Exception {
        // Scans the viewer's "sprofiles" search results for the profile id; an empty array gives
        // false.
        JSONArray found = new JSONObject(http("GET", "/mysearch.json", token, null)).getJSONArray("sprofiles");
        for (int i = 0; i < found.length(); i++) if (found.getJSONObject(i).getInt("id") == pid) return true;
        return false;
    }

    @Test
    public void emailSettingsSaveFiveSwitches() throws Exception {
        View em = settingsOf("Cairo,Egypt", 3);
        final int[] ids = {R.id.emailMessageSwitch, R.id.emailVisitSwitch, R.id.emailGiftSwitch, R.id.emailTrustSwitch,
                R.id.emailNewsSwitch};
        // Each click flips one of the five e-mail switches; the server then reports all five keys
        // false.
        for (int id : ids) em.findViewById(id).performClick();
        saveAndWait(em, R.id.emailFormBtn, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls on "messages" alone; the other four keys are checked once it has changed.
                return !settings().getJSONObject("emo").getBoolean("messages");
            }
        });
        JSONObject emo = settings().getJSONObject("emo");
        for (String k : new String[]{"views", "gift", "trust_requests", "newsletters"}) assertFalse(k, emo.getBoolean(k));
    }

    /** Clicks the form's button and waits for the error dialog with the text. */
    private static void saveFails(View root, int button, final String text) {
        root.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest dialog may be one without content_text, such as a progress dialog; a
                // null view keeps the wait going instead of failing.
                View shown = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
                return shown != null && ((TextView) shown).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void privacyAndEmailSavesTheServerFailsAreShown() throws Exception {
        View em = settingsOf("Cairo,Egypt", 3);
        // Both tab views are fetched while the server still answers normally, because from the
        // next line on every request gets a 500 answer.
        View pr = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":1").getView();
        sendAllTo(answering(500, "Internal Server Error", new int[1]));
        // Privacy first, then e-mail; their messages differ, so the second wait cannot pass on the
        // first dialog.
        saveFails(pr, R.id.privacyFormBtn, "You can't updated your privacy settings right now");
        saveFails(em, R.id.emailFormBtn, "You can't updated your email settings right now");
    }

    @Test
    public void emailSettingsReplyAfterLeavingSettingsIsDropped() throws Exception {
        View em = settingsOf("Cairo,Egypt", 3);
        em.findViewById(R.id.emailNewsSwitch).performClick();
        em.findViewById(R.id.emailFormBtn).performClick();
        // back closes the progress dialog, then the member leaves the settings before the reply comes
        ShadowDialog.getLatestDialog().cancel();
        // Removing the Settings fragment from the content frame leaves the e-mail tab detached
        // before the reply comes back.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).commitNow();
        // The save still reaches the server; newsletters turning false shows the request went
        // through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !settings().getJSONObject("emo").getBoolean("newsletters");
            }
        });
        // letRepliesArrive gives the late reply its chance to be handled by the detached tab; the
        // test passes as long as that throws nothing.
        letRepliesArrive(500);
    }

    @Test
    public void settingsThatArriveAfterTheUserLeftAreDropped() throws Exception {
        String email = newEmail();
        finishedMember("Tess", email);
        main = Robolectric.buildActivity(MainActivity.class, logIn(email, "secret12")).setup().get();
        // Settings is opened and another drawer item chosen at once, so the settings request is
        // still pending when its screen is left.
        main.selectItem(13);
        main.getSupportFragmentManager().executePendingTransactions();
        // The progress bar is kept before leaving so it can still be checked after the content
        // frame changes.
        final View progress = main.findViewById(R.id.loadingSettingsProgressBar);
        main.selectItem(12);
        main.getSupportFragmentManager().executePendingTransactions();
        // The bar ends INVISIBLE once the late settings reply has been handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return progress.getVisibility() == View.INVISIBLE; }
        });
    }
}
