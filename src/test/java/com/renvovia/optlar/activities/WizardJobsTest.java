/*
 * Drives the sign-up wizard (StepActivity), the about-me cards (Step2Activity) and location set-up
 * through their widgets, then reads the saved profile back over http and checks where the next
 * launch leads. wizard() and cards() create fresh members and open those screens; data() reads the
 * auth token and profile id the app stored, which profile() uses to fetch the result. NiceSpinner
 * drop-downs are driven by pick through the latest popup window, plain Spinners by select with a
 * looper idle after each.
 */
package com.renvovia.optlar.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the first-profile wizard, the about-me cards and the location set-up. */
public class WizardJobsTest extends AppTest {

    private static UserData data() {
        // A new UserData each call, so it reflects what the app stored most recently.
        return new UserData(RuntimeEnvironment.getApplication());
    }

    /** Signs a new member up on the sign-up screen and opens the wizard with the intent that screen starts. */
    private static StepActivity wizard() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp.findViewById(R.id.firstNameField), "Wendy");
        type(signUp.findViewById(R.id.emailField), newEmail());
        type(signUp.findViewById(R.id.passwordField), "secret12");
        type(signUp.findViewById(R.id.passwordConfirmationField), "secret12");
        signUp.findViewById(R.id.signUpBtn).performClick();
        // nextStarted gives the intent the sign-up screen started; it must target StepActivity,
        // and it is reused so the wizard gets the same extras.
        Intent intent = nextStarted(signUp);
        assertEquals(StepActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StepActivity.class, intent).setup().get();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Taps a NiceSpinner and the item at the position in its drop-down list. */
    private static void pick(View niceSpinner, int position) {
        // The click opens the drop-down popup; its content view is the ListView, and clicking a
        // position with a null row view selects that item.
        niceSpinner.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    private static void select(StepActivity root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        // Idling runs the listener work the selection posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(StepActivity step, int position) {
        ((GridView) step.findViewById(R.id.relations_list)).getChildAt(position).performClick();
    }

    private static JSONObject profile() throws Exception {
        // Fetches this member's profile JSON with the auth token and profile id stored on the
        // device.
        return new JSONObject(http("GET", "/profiles/" + data().getProfileId() + ".json", data().getAuth(), null))
                .getJSONObject("profile");
    }

    private static String dialogText() {
        // Text of the latest SweetAlert dialog; throws if no dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private static String next(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void wizardSavesWhatEditSearchAndProfileReadBack() throws Exception {
        StepActivity step = wizard();
        step.findViewById(R.id.radioGenderFemale).performClick();
        step.findViewById(R.id.birthdayValueField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // the picker opens on the date the field shows (11/8/1997); only the year is changed
        picker.getDatePicker().updateDate(1990, picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11/8/1990", ((TextView) step.findViewById(R.id.birthdayValueField)).getText().toString());
        // Country position 2 and city position 1 give "Lyon, France", as asserted below.
        pick(step.findViewById(R.id.country_spinner), 2);
        pick(step.findViewById(R.id.city_spinner), 1);
        step.findViewById(R.id.next1Btn).performClick();

        // Positions map to saved values: height 20 gives 170, weight 25 gives 65, and on the last
        // card min age 5 gives 25 and max age 20 gives 40.
        select(step, R.id.heightmenu, 20);
        select(step, R.id.weightmenu, 25);
        select(step, R.id.buildmenu, 3);
        select(step, R.id.ethmenu, 7);
        select(step, R.id.religiousmenu, 5);
        select(step, R.id.relationmenu, 2);
        select(step, R.id.kidsmenu, 2);
        step.findViewById(R.id.next2Btn).performClick();

        select(step, R.id.educationmenu, 5);
        select(step, R.id.incomemenu, 4);
        select(step, R.id.accmenu, 3);
        select(step, R.id.smokemenu, 4);
        select(step, R.id.drinkmenu, 2);
        select(step, R.id.sexualmenu, 1);
        step.findViewById(R.id.next3Btn).performClick();

        select(step, R.id.minAgespinner, 5);
        select(step, R.id.maxAgespinner, 20);
        step.findViewById(R.id.nearMeRadio).performClick();
        tick(step, 1);
        tick(step, 3);
        type(step.findViewById(R.id.wantFind), "Someone kind");
        // Saving starts Step2Activity.
        step.findViewById(R.id.finalBtn).performClick();
        assertEquals(Step2Activity.class.getName(), next(nextStarted(step)));

        JSONObject p = profile();
        assertEquals("female", p.getString("gender"));
        assertEquals("guy", p.getString("looking_for"));
        assertEquals("11-8-1990", p.getString("birthday"));
        assertEquals("Lyon, France", p.getString("location"));
        assertEquals(170, p.getInt("height"));
        assertEquals(65, p.getInt("weight"));
        assertEquals(25, p.getInt("min_age"));
        assertEquals(40, p.getInt("max_age"));
        assertTrue(p.getBoolean("near"));
        assertEquals("Someone kind", p.getString("find_text"));
        assertEquals(2, p.getJSONArray("relations").getJSONObject(0).getInt("id"));
        assertEquals(4, p.getJSONArray("relations").getJSONObject(1).getInt("id"));
        // The codes are joined in this key order, each followed by a space, so the expected string
        // ends with a space.
        String codes = "";
        for (String k : new String[]{"build", "ethnicity", "religion", "relation", "kids", "education", "income",
                "accommodation", "smoker", "drinking", "sexual"}) codes += p.getString(k) + " ";
        assertEquals("athletic me isl nth nolike acad higincome livep try so bisexual ", codes);
        // The gender is also kept on the device.
        assertEquals("female", data().getGender());

        // the profile screen reads the codes back as their texts
        ProfileShowActivity show = Robolectric.buildActivity(ProfileShowActivity.class,
                new Intent().putExtra("profile_id", data().getProfileId())).setup().get();
        final TextView details = (TextView) show.findViewById(R.id.profileDetails);
        // The profile screen fills its details text from the server, so the test waits until it
        // has text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.getText().length() > 0;
            }
        });
        assertTrue(details.getText().toString(), details.getText().toString().contains("Looking for: Dating, Marriage\n"
                + "Relationship: Nothing serious\nOrientation: Bisexual\nReligion: Islam\nEthnicity: Middle Eastern\n"
                + "Body type: Athletic\nEducation: Academic degree\nIncome: High income\nKids: No, but would like kids someday\n"
                + "Smoking: Trying to quit\nDrinking: Social drinker\nLiving: Lives with parents\nHeight: 170 cm"));
    }

    @Test
    public void countryWithoutCitiesHidesTheCityAndSendsTheCountry() throws Exception {
        StepActivity step = wizard();
        // Country position 3 is Monaco, which has no cities, so both the city spinner and its
        // label are hidden.
        pick(step.findViewById(R.id.country_spinner), 3);
        assertEquals(View.GONE, step.findViewById(R.id.city_spinner).getVisibility());
        assertEquals(View.GONE, step.findViewById(R.id.chooseCityText).getVisibility());
        // At least one goal is needed for the save to go through.
        tick(step, 0);
        step.findViewById(R.id.finalBtn).performClick();
        assertEquals(Step2Activity.class.getName(), next(nextStarted(step)));
        JSONObject p = profile();
        assertEquals("Monaco", p.getString("country"));
        // The server stores the country with an empty city.
        assertEquals("", p.getString("city"));
    }

    @Test
    public void goalsMustBeOneToFive() throws Exception {
        StepActivity step = wizard();
        // Saving with no goal ticked shows the dialog instead of sending.
        step.findViewById(R.id.finalBtn).performClick();
        assertEquals("Choose at least one relationship goal", dialogText());
        // Six ticks: the sixth is refused with a toast and stays unchecked, so five goals are
        // saved.
        for (int i = 0; i < 6; i++) tick(step, i);
        assertEquals("you can only choose 5 goals", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) ((GridView) step.findViewById(R.id.relations_list)).getChildAt(5)).isChecked());
        step.findViewById(R.id.finalBtn).performClick();
        nextStarted(step);
        assertEquals(5, profile().getJSONArray("relations").length());
    }

    /** Taps the screen's save button and waits for the error dialog telling that the save failed. */
    private static void saveFails(Activity screen, int button) {
        // Only a dialog different from the one already showing can end the wait, so an earlier
        // dialog with the same text does not count.
        final Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView text = d == before ? null : (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
                return text != null && text.getText().toString().equals("You can't update your info right now ,try again later");
            }
        });
    }

    @Test
    public void aSaveTheServerFailsIsShownOnTheWizardAndTheCards() throws Exception {
        StepActivity step = wizard();
        tick(step, 0);
        // Both screens are set up, which needs the server, before every request is made to get a
        // 500 answer.
        Step2Activity cards = cards(newEmail());
        sendAllTo(answering(500, "Internal Server Error", new int[1]));
        saveFails(step, R.id.finalBtn);
        saveFails(cards, R.id.next5);
    }

    /** A member signed up over http, who has no location yet; returns the token. */
    private static String member(String email) throws Exception {
        return signUp("Carl", email).getString("token");
    }

    /** A new member who has a location but no about-me texts: the launch opens the cards. */
    private static Step2Activity cards(String email) throws Exception {
        // Setting the location over http makes the launch skip location set-up and open the cards.
        http("POST", "/update_location.json", member(email), "{\"location\":\"Giza,Egypt\"}");
        Intent intent = logIn(email, "secret12");
        assertEquals(Step2Activity.class.getName(), next(intent));
        return Robolectric.buildActivity(Step2Activity.class, intent).setup().get();
    }

    @Test
    public void aboutMeCardsAreSentAndLaunchGoesToTheMainScreen() throws Exception {
        String email = newEmail();
        Step2Activity cards = cards(email);
        int[] fields = {R.id.profileSummary, R.id.profileDoingLife, R.id.profileReallyGood, R.id.profileFirstThings,
                R.id.profileFavBooks, R.id.profileSpend, R.id.profileThings, R.id.profileWeekend, R.id.profileMessageMe};
        int[] buttons = {R.id.next1, R.id.next2, R.id.next3, R.id.next4};
        // Nine fields over five cards: after every second field that card's button is pressed (i=1
        // next1, 3 next2, 5 next3, 7 next4), and the ninth field is saved by next5.
        for (int i = 0; i < fields.length; i++) {
            type(cards.findViewById(fields[i]), "text " + i);
            if (i % 2 == 1) cards.findViewById(buttons[i / 2]).performClick();
        }
        cards.findViewById(R.id.next5).performClick();
        assertEquals(MainActivity.class.getName(), next(nextStarted(cards)));
        JSONObject d = new JSONObject(http("GET", "/profiles/" + data().getProfileId() + ".json", data().getAuth(), null))
                .getJSONObject("details");
        // Keys in the same order as the fields, so key i must hold "text i".
        String[] keys = {"self_summary", "doing_life", "good_at", "first_notice", "fav_books", "spend_time", "things",
                "friday", "message_if"};
        for (int i = 0; i < keys.length; i++) assertEquals("text " + i, d.getString(keys[i]));

        // without the flag kept on the device, the launch goes on because the server holds the details
        clearStoredLogin();
        assertEquals(MainActivity.class.getName(), next(logIn(email, "secret12")));
    }

    @Test
    public void skipOpensTheMainScreenAndLaunchNoLongerSendsBack() throws Exception {
        String email = newEmail();
        Step2Activity cards = cards(email);
        cards.findViewById(R.id.skip).performClick();
        // Skip starts MainActivity directly, checked here without nextStarted.
        assertEquals(MainActivity.class.getName(), next(shadowOf(cards).getNextStartedActivity()));
        // After skipping, a new launch also goes to MainActivity.
        assertEquals(MainActivity.class.getName(), next(logIn(email, "secret12")));
    }

    @Test
    public void locationSetUpSendsThePlaceAndLaunchGoesOn() throws Exception {
        String email = newEmail();
        // A member with no location yet, so the launch opens location set-up.
        member(email);
        Intent intent = logIn(email, "secret12");
        assertEquals(SetUpLocationActivty.class.getName(), next(intent));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider with a last known position gives the screen a position to read.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.73);
        here.setLongitude(7.42);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SetUpLocationActivty setUp = Robolectric.buildActivity(SetUpLocationActivty.class, intent).setup().get();
        // the device's position is read; Hamburg, Germany is picked, then Monaco, which has no cities
        pick(setUp.findViewById(R.id.country_spinner), 1);
        pick(setUp.findViewById(R.id.city_spinner), 2);
        pick(setUp.findViewById(R.id.country_spinner), 3);
        // Choosing Monaco hides the city spinner, so only the country is sent.
        assertEquals(View.GONE, setUp.findViewById(R.id.city_spinner).getVisibility());
        setUp.findViewById(R.id.finishBtn).performClick();
        assertEquals(MainActivity.class.getName(), next(nextStarted(setUp)));
        JSONObject p = profile();
        assertEquals("Monaco", p.getString("country"));
        assertEquals("", p.getString("city"));
        // With the location saved, the next launch opens the about-me cards.
        assertEquals(Step2Activity.class.getName(), next(logIn(email, "secret12")));
    }
}
