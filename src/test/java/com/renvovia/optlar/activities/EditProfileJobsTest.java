/*
 * Robolectric tests that create a member through the HTTP API with a full profile and about-me
 * details, log in, and open the profile editor's Info and Details pages. Each test checks that the
 * pages show the stored values, edits some of them, presses save and then reads the profile back
 * from the server to confirm what was stored. Every test calls member() first, which sets token
 * and pid; editPage, shownProfile and the assertions all depend on those two fields.
 */
package com.renvovia.optlar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile (ProfileEditActivity, opened from the member's own profile): the Info and Details pages. */
public class EditProfileJobsTest extends AppTest {

    /**
     * Token returned by sign-up, passed to every later http call for this member.
     */
    private String token;
    private int pid;

    // Robolectric's Spinner.setSelection reports the selection at once, before the forms set their listeners' values;
    // a device reports it after layout. Use the framework's own selection (see SettingsJobsTest).
    @Before
    public void realSpinnerSelection() {
        // Set before each test so spinner selection callbacks come from the framework rather than
        // firing at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared after each test so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A new member with what the first-profile wizard and the about-me cards send, logged in. */
    private void member() throws Exception {
        String email = newEmail();
        // Sign-up; the reply's "user" object carries both the token and the profile id used below.
        JSONObject u = new JSONObject(http("POST", "/users.json", null, "{\"user\":{\"first_name\":\"Ida\",\"email\":\""
                + email + "\",\"password\":\"secret12\",\"password_confirmation\":\"secret12\"},\"app_data\":{\"app_version_id\":318}}"))
                .getJSONObject("user");
        token = u.getString("token");
        pid = u.getInt("profile_id");
        // Five goals (ids 1, 3, 5, 6, 7), ages 25 to 40, near true and looking_for "guy"; the
        // Details tests assert exactly these values, so changing them here means changing those
        // assertions.
        http("PUT", "/profiles/" + pid + ".json", token, "{\"profile\":{\"relation_ids\":[1,3,5,6,7],\"gender\":\"female\","
                + "\"birthday\":\"11-8-1997\",\"location\":\"Cairo,Egypt\",\"weight\":60,\"height\":170,\"religion\":\"isl\","
                + "\"relation\":\"nop\",\"education\":\"acad\",\"income\":\"higincome\",\"build\":\"average\",\"ethnicity\":\"me\","
                + "\"kids\":\"nolike\",\"accommodation\":\"pri\",\"smoker\":\"oc\",\"drinking\":\"so\",\"sexual\":\"bisexual\","
                + "\"looking_for\":\"guy\",\"min_age\":25,\"max_age\":40,\"near\":true,\"find_text\":\"Someone kind\"}}");
        // The Info page reads self_summary, good_at and message_if from these details, while its
        // "want to find" text comes from find_text in the profile above.
        http("POST", "/profiles/" + pid + "/update_details.json", token, "{\"detail\":{\"self_summary\":\"I paint.\","
                + "\"doing_life\":\"Studying\",\"good_at\":\"Chess\",\"first_notice\":\"Hair\",\"fav_books\":\"Dune\","
                + "\"spend_time\":\"Art\",\"friday\":\"Out\",\"things\":\"Tea\",\"message_if\":\"You paint\"}}");
        // Logging in last makes the app's session belong to this member, so the profile screen
        // treats pid as the own profile.
        logIn(email, "secret12");
    }

    /** Opens the own profile, presses its edit button and returns the page (0 Info, 1 Details) of the editor. */
    private View editPage(int page) {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ProfileShowActivity.class);
        show.putExtra("profile_id", pid);
        final ProfileShowActivity profile = Robolectric.buildActivity(ProfileShowActivity.class, show).setup().get();
        // The edit button only becomes visible once the profile has loaded as the member's own, so
        // clicking earlier would do nothing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile.findViewById(R.id.profileEditBtn).getVisibility() == View.VISIBLE;
            }
        });
        profile.findViewById(R.id.profileEditBtn).performClick();
        // The click starts ProfileEditActivity; its intent is taken from the profile activity and
        // replayed to build the editor under test.
        return pageOf(nextStarted(profile), page);
    }

    private static View pageOf(Intent editor, int page) {
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editor).setup().get();
        // Idling the main looper lets the pager create and attach its fragments before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's naming, "android:switcher:" plus the pager's view
        // id plus the page position, so page 1 is the Details fragment.
        return edit.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + page).getView();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog, or no dialog with a content_text view, is showing, which
        // lets a waitFor poll keep going.
        return d == null || d.findViewById(R.id.content_text) == null ? null : ((TextView) d.findViewById(R.id.content_text)).getText().toString();
    }

    private JSONObject shownProfile() throws Exception {
        return new JSONObject(http("GET", "/profiles/" + pid + ".json", token, null));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shown(View root, int id) {
        // The string concatenation turns a null selection into "null" instead of throwing.
        return "" + ((Spinner) root.findViewById(id)).getSelectedItem();
    }

    @Test
    public void infoPageShowsAndSavesTheAboutMeTextsWhichShowBack() throws Exception {
        member();
        View info = editPage(0);
        assertEquals("I paint.", text(info, R.id.profileSummary));
        assertEquals("Someone kind", text(info, R.id.profileWantFind));
        assertEquals("Chess", text(info, R.id.profileReallyGood));
        assertEquals("You paint", text(info, R.id.profileMessageMe));

        ((TextView) info.findViewById(R.id.profileSummary)).setText("I paint and sing.");
        ((TextView) info.findViewById(R.id.profileWantFind)).setText("Someone funny");
        ((TextView) info.findViewById(R.id.profileWeekend)).setText("Karaoke");
        info.findViewById(R.id.updateDetailbtn).performClick();
        // The weekend field is saved as "friday", so its new value marks that the save reached the
        // server; one button saves both details and profile text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownProfile().getJSONObject("details").getString("friday").equals("Karaoke");
            }
        });
        JSONObject p = shownProfile();
        assertEquals("I paint and sing.", p.getJSONObject("details").getString("self_summary"));
        assertEquals("Someone funny", p.getJSONObject("profile").getString("find_text"));

        // Reopening the editor proves the new texts come back from the server, not just from the
        // old page's views.
        info = editPage(0);
        assertEquals("I paint and sing.", text(info, R.id.profileSummary));
        assertEquals("Someone funny", text(info, R.id.profileWantFind));
    }

    @Test
    public void infoReplyAfterLeavingTheEditorIsDropped() throws Exception {
        member();
        View info = editPage(0);
        ((TextView) info.findViewById(R.id.profileWeekend)).setText("Hiking");
        info.findViewById(R.id.updateDetailbtn).performClick();
        // back closes the progress dialog, then the editor's page goes before the reply comes
        ShadowDialog.getLatestDialog().cancel();
        FragmentActivity edit = (FragmentActivity) info.getContext();
        // Removing page 0 with commitNow detaches the Info fragment at once, before any reply can
        // arrive.
        edit.getSupportFragmentManager().beginTransaction()
                .remove(edit.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":0")).commitNow();
        // Waiting until the server has stored the value makes sure the request went out; letting
        // replies arrive afterwards delivers the reply to the removed page, and the test passes if
        // nothing throws.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownProfile().getJSONObject("details").getString("friday").equals("Hiking");
            }
        });
        letRepliesArrive(500);
    }

    @Test
    public void detailsPageOfAProfileWithoutNearIsSetUpAndARefusedSaveIsShown() throws Exception {
        member();
        JSONObject p = shownProfile();
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class);
        // The editor intent is built directly so near can be set to JSON null, a value the profile
        // screen would not send.
        editor.putExtra("info", p.getJSONObject("profile").put("near", JSONObject.NULL).toString());
        editor.putExtra("details", p.getJSONObject("details").toString());
        View det = pageOf(editor, 1);
        assertEquals("Bisexual", shown(det, R.id.sexualSpinner));
        // A null near shows the switch unticked.
        assertFalse(((CompoundButton) det.findViewById(R.id.nearMeSwitch)).isChecked());

        // no goal left: the server refuses the save
        GridView goals = (GridView) det.findViewById(R.id.relations_list);
        // Positions 0, 2, 4, 5 and 6 hold the five ticked goals (ids 1, 3, 5, 6, 7); clicking each
        // one unticks it and leaves no goal selected.
        for (int i : new int[]{0, 2, 4, 5, 6}) goals.getChildAt(i).performClick();
        det.findViewById(R.id.editFormBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The refusal is shown in a dialog whose text must match exactly, including its
                // spacing before the comma.
                return "You can't update your info right now ,try again later".equals(dialogText());
            }
        });
        // The stored goals are unchanged after the refused save.
        assertEquals("[1, 3, 5, 6, 7]", relationIds(shownProfile().getJSONObject("profile")));
    }

    @Test
    public void detailsPageShowsWizardValuesKeepsFiveGoalsAndSaves() throws Exception {
        member();
        View det = editPage(1);
        assertEquals("Bisexual", shown(det, R.id.sexualSpinner));
        assertEquals("Average", shown(det, R.id.buildSpinner));
        assertEquals("No, but I would like kids someday", shown(det, R.id.kidsSpinner));
        assertEquals("Middle Eastern", shown(det, R.id.ethSpinner));
        assertEquals("High income", shown(det, R.id.incomeSpinner));
        assertEquals("Social/occasional smoker", shown(det, R.id.smokingSpinner));
        assertEquals("170", shown(det, R.id.heightSpinner));
        assertEquals("60", shown(det, R.id.weightSpinner));
        RangeSeekBar ages = (RangeSeekBar) det.findViewById(R.id.ageRange);
        assertEquals(25, ((Number) ages.getSelectedMinValue()).intValue());
        assertEquals(40, ((Number) ages.getSelectedMaxValue()).intValue());
        assertTrue(((CompoundButton) det.findViewById(R.id.nearMeSwitch)).isChecked());
        assertTrue(((CompoundButton) det.findViewById(R.id.guyRadio)).isChecked());
        GridView goals = (GridView) det.findViewById(R.id.relations_list);
        // Goals 2 and 4 (positions 1 and 3) are the only unticked ones, matching relation_ids 1,
        // 3, 5, 6, 7.
        for (int i = 0; i < 7; i++) assertEquals("goal " + (i + 1), i != 1 && i != 3, ((CheckBox) goals.getChildAt(i)).isChecked());

        // a sixth goal is refused and stays unticked
        goals.getChildAt(1).performClick();
        // Five goals are already ticked, so ticking goal 2 is refused with this toast.
        assertEquals("you can only choose 5 goals", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) goals.getChildAt(1)).isChecked());

        // Unticking goal 1 and then ticking goal 4 keeps the count at five, giving ids 3, 4, 5, 6,
        // 7 as asserted at the end.
        goals.getChildAt(0).performClick();
        goals.getChildAt(3).performClick();
        ((Spinner) det.findViewById(R.id.buildSpinner)).setSelection(4);
        ((Spinner) det.findViewById(R.id.kidsSpinner)).setSelection(3);
        ((Spinner) det.findViewById(R.id.sexualSpinner)).setSelection(1);
        ((Spinner) det.findViewById(R.id.heightSpinner)).setSelection(30);
        // With real spinner selection the listeners only fire once the looper runs, so idling here
        // lets the form record the new spinner values before save.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking toggles near from true to false; the girl radio replaces "guy" as looking_for.
        det.findViewById(R.id.nearMeSwitch).performClick();
        det.findViewById(R.id.girlRadio).performClick();
        det.findViewById(R.id.editFormBtn).performClick();
        // Build position 4 saves as "muscular", which marks that the save has reached the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shownProfile().getJSONObject("profile").getString("build").equals("muscular");
            }
        });
        JSONObject p = shownProfile().getJSONObject("profile");
        assertEquals("yeslive", p.getString("kids"));
        assertEquals("straight", p.getString("sexual"));
        // Ethnicity and min_age were not touched, so they must keep the wizard values "me" and 25.
        assertEquals("me", p.getString("ethnicity"));
        // Height position 30 is expected to save as 180, up from the wizard's 170.
        assertEquals(180, p.getInt("height"));
        assertEquals(25, p.getInt("min_age"));
        assertFalse(p.getBoolean("near"));
        assertEquals("girl", p.getString("looking_for"));
        assertEquals("[3, 4, 5, 6, 7]", relationIds(p));
    }

    /**
     * Collects the ids of the "relations" objects into a TreeSet so the server's order does not
     * matter and duplicates collapse; for ids 7, 1, 3 the result reads "[1, 3, 7]".
     */
    private static String relationIds(JSONObject p) throws Exception {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (int i = 0; i < p.getJSONArray("relations").length(); i++) ids.add(p.getJSONArray("relations").getJSONObject(i).getInt("id"));
        return ids.toString();
    }
}
