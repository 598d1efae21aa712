/*
 * Checks IndexActivity, the launcher screen, and where a launch leads: without a stored log-in it
 * shows the log-in entries, and with one it starts the activity the server's answer points to.
 * Started activities are read with getNextStartedActivity and mapped back to classes by target.
 * Update prompts come from versions set with server.appVersions, which a finally block restores
 * for later tests. The last test swaps in a SecurityManager so that System.exit raises an
 * exception instead of ending the JVM.
 */
package com.renvovia.optlar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.TourActivity;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher screen with and without a stored log-in. */
public class StartJobsTest extends AppTest {

    /**
     * Signs up a new member and keeps only the token.
     */
    private static String signUp(String email) throws Exception {
        return signUp("Tess", email).getString("token");
    }

    private static Class<?> target(Intent intent) throws ClassNotFoundException {
        // Turns an intent's component into a class so tests can compare with activity classes; an
        // intent without a component fails here with NullPointerException.
        return Class.forName(intent.getComponent().getClassName());
    }

    private static void click(IndexActivity index, int id, Class<?> expected) throws Exception {
        // getNextStartedActivity also takes the intent off Robolectric's queue, so each click is
        // checked against its own start only.
        index.findViewById(id).performClick();
        assertEquals(expected, target(shadowOf(index).getNextStartedActivity()));
    }

    @Test
    public void launchWithoutLogInShowsTheEntries() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Without a stored log-in the entries are visible at once and the check's progress bar
        // stays invisible.
        assertEquals(View.VISIBLE, index.findViewById(R.id.loginLinearLayout).getVisibility());
        assertEquals(View.INVISIBLE, index.findViewById(R.id.checkProgressBar).getVisibility());
        assertEquals("Connect with Facebook", ((TextView) index.findViewById(R.id.login_button)).getText().toString());
        click(index, R.id.loginBtn, LoginActivity.class);
        click(index, R.id.signUpBtn, SignUpActivity.class);
        click(index, R.id.tourLayout, TourActivity.class);
    }

    @Test
    public void storedLogInGoesOnAsCheckAccessSays() throws Exception {
        Intent main = logIn("sara@example.com", "secret12");
        // A member with a complete profile goes straight to MainActivity.
        assertEquals(MainActivity.class, target(main));
        UserData data = new UserData(RuntimeEnvironment.getApplication());
        // The stored auth token is handed to the main screen as the "auth" extra; the name and
        // city are stored on the device too.
        assertEquals(data.getAuth(), main.getStringExtra("auth"));
        assertEquals("Sara", data.getFirstName());
        assertEquals("Cairo", data.getCity());

        // A newly signed-up member has no location, so the launch opens location set-up and passes
        // the city list, eight entries, as a parcelable array.
        String email = newEmail(), token = signUp(email);
        Intent location = logIn(email, "secret12");
        assertEquals(SetUpLocationActivty.class, target(location));
        assertEquals(8, location.getParcelableArrayExtra("allCities").length);

        // Once the location is set, the next launch goes to Step2Activity instead.
        http("POST", "/update_location.json", token, "{\"location\":\"Giza,Egypt\"}");
        assertEquals(Step2Activity.class, target(logIn(email, "secret12")));

        // a token the server no longer knows: the log-in entries show
        data.setAuth("stale");
        // The launch check is asynchronous, so the test waits for the entries to show, then checks
        // that the progress bar is hidden and nothing was started.
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return index.findViewById(R.id.loginLinearLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, index.findViewById(R.id.checkProgressBar).getVisibility());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    /**
     * Waits for a dialog to be showing, checks its text and presses confirm, which must start the
     * market URI for the app's package; the dialog is returned so callers can press its other
     * buttons.
     */
    private static Dialog updateDialog(final IndexActivity index, String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().contains(text));
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("market://details?id=com.renvovia.optlar", shadowOf(index).getNextStartedActivity().getDataString());
        return d;
    }

    @Test
    public void updateDialogsShowWhenTheAnswerAsks() throws Exception {
        UserData data = new UserData(RuntimeEnvironment.getApplication());
        try {
            // Server versions that make the update optional: the dialog says "update is needed"
            // and has a cancel button.
            server.appVersions(319, 300);
            data.setAuth(tokenOf("sara@example.com", "secret12"));
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            // Cancelling lets the launch carry on to MainActivity.
            updateDialog(index, "update is needed").findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
            assertEquals(MainActivity.class, target(nextStarted(index)));
            // "later" is remembered for that version
            ShadowDialog.reset();
            assertEquals(MainActivity.class, target(nextStarted(Robolectric.buildActivity(IndexActivity.class).setup().get())));
            assertNull(ShadowDialog.getLatestDialog());

            // With these versions the dialog says "not supported anymore"; after confirming,
            // nothing else starts, so the launch does not go on.
            server.appVersions(320, 319);
            index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            updateDialog(index, "not supported anymore");
            assertNull(shadowOf(index).getNextStartedActivity());
        } finally {
            // Restores the server's versions even when an assertion above fails.
            server.appVersions(318, 300);
        }
    }

    @Test
    public void backTwiceLeaves() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The first back press only shows the toast; the process is not killed yet.
        index.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        SecurityManager before = System.getSecurityManager();
        // The second back press calls System.exit; this manager turns that into a
        // SecurityException carrying the status, and its empty checkPermission lets every other
        // check pass, including the later restore.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            index.onBackPressed();
            fail("the app did not leave");
        } catch (SecurityException e) {
            // The app exits with status 1.
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Puts the old manager back whatever the outcome.
            System.setSecurityManager(before);
        }
        // Besides exiting, the second press also kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
