/*
 * Drives the log-in screens under Robolectric, starting from IndexActivity or TourActivity. Each
 * test clicks a view and follows the Intent that the click records to the next screen. It then
 * checks that screen, its toasts and alert dialogs, and the auth data saved in UserData. The
 * opens, open and fromIndex helpers turn a click into either the started screen's class or a
 * built, set-up instance, so a test walks from screen to screen the way a user taps. Checks that
 * fail locally come back at once as toasts, while server answers arrive later in SweetAlert
 * dialogs, so alert() polls for them through waitFor.
 */
package com.renvovia.optlar.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.TourActivity;
import com.renvovia.optlar.myclasses.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log-in jobs: tour, sign up, log in, forgotten password, contact us and Facebook, from the launcher screen on. */
public class LoginJobsTest extends AppTest {

    /**
     * Works only for an explicit intent: an implicit one has no component, and getComponent()
     * would return null here.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so classOf can sit inside assertEquals with no throws
            // clause on the tests.
            throw new RuntimeException(e);
        }
    }

    /** Clicks the view and returns the class of the screen it starts. */
    private static Class<?> opens(Activity from, int id) {
        from.findViewById(id).performClick();
        // getNextStartedActivity removes and returns the oldest intent recorded since the last
        // call. If the click started nothing, it returns null and classOf fails.
        return classOf(shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the view and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the target with the very intent the click produced, so its extras reach the new
        // screen. The cast trusts the caller's T, so a wrong type shows up as a ClassCastException
        // at the caller's assignment.
        return Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
    }

    private static <T extends Activity> T fromIndex(int id) {
        // A new launcher screen for each call, so each test starts with no earlier recorded
        // intents.
        return open(Robolectric.buildActivity(IndexActivity.class).setup().get(), id);
    }

    /**
     * Replaces the whole field content, so calling it again on the same field corrects an earlier
     * value, as the refusal tests do.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Used after a successful send to check that the form was cleared to "".
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the next alert dialog and returns its text. */
    private static String alert() {
        // Captures the dialog already on record, so an alert left over from an earlier step is not
        // taken for the new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog must be new, showing and contain SweetAlert's content text view; any
                // other dialog keeps the wait going.
                return d != null && d != before && d.isShowing() && d.findViewById(cn.pedant.SweetAlert.R.id.content_text) != null;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the same latest dialog again once the wait is over; a dialog opened in between
        // would be read instead.
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private static int dot(TourActivity tour, int id) {
        // Compares the resource id the drawable was created from, so the checks test which dot
        // image is set rather than pixels.
        return shadowOf(((ImageView) tour.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tourShowsItsPagesAndTheLogInBlockOnTheLast() {
        TourActivity tour = fromIndex(R.id.tourLayout);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
        View logins = tour.findViewById(R.id.logins);
        TextView skip = (TextView) tour.findViewById(R.id.skipText);
        // Four pages, and the log-in block starts hidden on the first page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, logins.getVisibility());

        // Index 3 is the last of the four pages: dot 4 becomes selected, dot 1 goes plain, the
        // log-in block shows and the skip label reads FINISH.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.dot, dot(tour, R.id.img1));
        assertEquals(R.drawable.dot_selected, dot(tour, R.id.img4));
        assertEquals(View.VISIBLE, logins.getVisibility());
        assertEquals("FINISH", skip.getText().toString());
        String titles = "";
        // Only pages the pager has created as children are read, so the phrase is searched for
        // among the pages near the current one.
        for (int i = 0; i < pager.getChildCount(); i++) titles += ((TextView) pager.getChildAt(i).findViewById(R.id.page_msg)).getText();
        assertTrue(titles, titles.contains("Give it a try"));
        // opens only records the intent, so the tour stays in place for the steps that follow.
        assertEquals(LoginActivity.class, opens(tour, R.id.loginBtn));

        // Going back to index 1 reverses each change: dot 2 is selected, dot 4 is plain, the block
        // hides and the label returns to SKIP.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.dot_selected, dot(tour, R.id.img2));
        assertEquals(R.drawable.dot, dot(tour, R.id.img4));
        assertEquals(View.INVISIBLE, logins.getVisibility());
        assertEquals("SKIP", skip.getText().toString());

        // On a page that is not the last, the skip label finishes the tour rather than opening
        // another screen.
        skip.performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void signUpGoesToTheWizard() {
        SignUpActivity signUp = fromIndex(R.id.signUpBtn);
        // A fresh address, so this sign-up does not meet the taken-email refusal that the next
        // test relies on.
        String email = newEmail();
        type(signUp, R.id.firstNameField, "Tess");
        type(signUp, R.id.emailField, email);
        type(signUp, R.id.passwordField, "secret12");
        type(signUp, R.id.passwordConfirmationField, "secret12");
        signUp.findViewById(R.id.signUpBtn).performClick();
        Intent step = nextStarted(signUp);
        assertEquals(StepActivity.class, classOf(step));
        // The wizard receives the country list as a parcelable array extra; four entries are
        // expected.
        assertEquals(4, step.getParcelableArrayExtra("allCountries").length);
        // The saved auth must equal the token for these exact credentials, which ties UserData to
        // this sign-up.
        assertEquals(tokenOf(email, "secret12"), new UserData(RuntimeEnvironment.getApplication()).getAuth());
    }

    @Test
    public void signUpRefusesAnEmptyFieldDifferingPasswordsAndATakenEmail() {
        SignUpActivity signUp = fromIndex(R.id.signUpBtn);
        type(signUp, R.id.firstNameField, "Tess");
        type(signUp, R.id.emailField, "sara@example.com");
        type(signUp, R.id.passwordField, "secret12");
        // The order matters: with the confirmation empty, the empty-field toast wins before any
        // password comparison.
        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals("you need to fill the form fields", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.passwordConfirmationField, "secret13");
        signUp.findViewById(R.id.signUpBtn).performClick();
        // Differing passwords are refused locally with a toast, and no alert appears.
        assertEquals("password confirmation doesn't match your password", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.passwordConfirmationField, "secret12");
        signUp.findViewById(R.id.signUpBtn).performClick();
        // Only once both local checks pass does the refusal come back as an alert, with this exact
        // text including the trailing " ,".
        assertEquals("Email has already been taken ,", alert());
        // A refused sign-up starts no screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void logInGoesOnAndItsLinksOpenTheirScreens() {
        LoginActivity login = fromIndex(R.id.loginBtn);
        // The three links are checked before logging in, and none of their screens is built.
        assertEquals(SignUpActivity.class, opens(login, R.id.goToSignUp));
        assertEquals(ForgetPasswordActivity.class, opens(login, R.id.goToForgetPassword));
        assertEquals(ContactUsActivity.class, opens(login, R.id.goToContactUs));
        type(login, R.id.emailField, "sara@example.com");
        type(login, R.id.passwordField, "secret12");
        login.findViewById(R.id.loginBtn).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class, classOf(main));
        UserData data = new UserData(RuntimeEnvironment.getApplication());
        // The auth extra handed to MainActivity must match the token saved in UserData.
        assertEquals(data.getAuth(), main.getStringExtra("auth"));
        assertEquals("Sara", data.getFirstName());
    }

    @Test
    public void logInRefusesEmptyFieldsAWrongPasswordAndShowsAFailedOrStrangeAnswer() throws IOException {
        LoginActivity login = fromIndex(R.id.loginBtn);
        type(login, R.id.emailField, "sara@example.com");
        // With the password empty, the toast appears and the wrong-password path is not reached.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("you need to fill the login fields", ShadowToast.getTextOfLatestToast());
        type(login, R.id.passwordField, "wrong-one");
        login.findViewById(R.id.loginBtn).performClick();
        // The alert text is trimmed because only its words matter here.
        assertEquals("Invalid Email or password", alert().trim());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed log-in leaves no auth saved.
        assertNull(new UserData(RuntimeEnvironment.getApplication()).getAuth());

        // a page that isn't the server's answer, as from a network's log-in page
        HttpServer page = answering(200, "<html>Sign in to this network</html>", new int[1]);
        sendAllTo(page);
        login.findViewById(R.id.loginBtn).performClick();
        // Both the strange page and the 500 below produce the same connection message.
        assertEquals("Check your internet connection and try again", alert());
        // the server fails
        sendAllTo(answering(500, "Internal Server Error", new int[1]));
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Check your internet connection and try again", alert());
        // None of the three failed attempts started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsSent() {
        // Reached through the log-in screen's link, the way a user gets there.
        ForgetPasswordActivity forgot = open(fromIndex(R.id.loginBtn), R.id.goToForgetPassword);
        type(forgot, R.id.emailField, "omar@example.com");
        // The send button on this screen has the id loginBtn.
        forgot.findViewById(R.id.loginBtn).performClick();
        assertTrue(alert().startsWith("An email was sent to your email account"));
        // After a successful send, the email field is emptied.
        assertEquals("", text(forgot, R.id.emailField));
    }

    @Test
    public void forgottenPasswordRefusesNoAndAnUnknownEmail() {
        ForgetPasswordActivity forgot = open(fromIndex(R.id.loginBtn), R.id.goToForgetPassword);
        // With no email typed, a toast refuses the request and no alert appears.
        forgot.findViewById(R.id.loginBtn).performClick();
        assertEquals("Kindly provide your email address", ShadowToast.getTextOfLatestToast());
        // A fresh address belongs to no member, so the refusal comes back as an alert.
        type(forgot, R.id.emailField, newEmail());
        forgot.findViewById(R.id.loginBtn).performClick();
        assertEquals("There is no member with this email", alert());
    }

    @Test
    public void contactUsIsSent() {
        ContactUsActivity contact = open(fromIndex(R.id.loginBtn), R.id.goToContactUs);
        type(contact, R.id.emailField, "visitor@example.com");
        type(contact, R.id.messageField, "How do I change my city?");
        contact.findViewById(R.id.loginBtn).performClick();
        assertEquals("Your message sent successfully , we will contact you soon .", alert());
        // Joining both fields and expecting "" checks that the email and the message were both
        // cleared.
        assertEquals("", text(contact, R.id.emailField) + text(contact, R.id.messageField));
    }

    @Test
    public void contactUsRefusesAMissingFieldAndABadEmail() {
        ContactUsActivity contact = open(fromIndex(R.id.loginBtn), R.id.goToContactUs);
        type(contact, R.id.messageField, "Hello");
        // The missing email is reported before the message is checked.
        contact.findViewById(R.id.loginBtn).performClick();
        assertEquals("Kindly provide your email address", ShadowToast.getTextOfLatestToast());
        // "visitor" is not an email address, and the message is emptied, so the empty-message
        // toast comes first.
        type(contact, R.id.emailField, "visitor");
        type(contact, R.id.messageField, "");
        contact.findViewById(R.id.loginBtn).performClick();
        assertEquals("you can't send an empty message", ShadowToast.getTextOfLatestToast());
        type(contact, R.id.messageField, "Hello");
        contact.findViewById(R.id.loginBtn).performClick();
        // Once the message is filled, the local checks let "visitor" through, and the refusal
        // comes back as an alert.
        assertEquals("Write a valid email and a message", alert());
        // After that refusal, the typed message stays so it can be sent again.
        assertEquals("Hello", text(contact, R.id.messageField));
    }

    @Test
    public void facebookFirstLogInGoesToTheWizardALaterOneGoesOn() {
        // A fresh value makes this a first Facebook log-in; the finally block clears the property
        // so later tests never see it.
        System.setProperty("facebook.token", "fb-" + newEmail());
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            index.findViewById(R.id.login_button).performClick();
            Intent step = nextStarted(index);
            assertEquals(StepActivity.class, classOf(step));
            // The wizard gets the same auth that was saved in UserData.
            assertEquals(new UserData(RuntimeEnvironment.getApplication()).getAuth(), step.getStringExtra("auth"));
            // a later log-in, here from the tour's last page, goes on as an e-mail log-in does: no location yet
            TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
            tour.findViewById(R.id.login_button).performClick();
            // The same property value a second time counts as a returning member.
            assertEquals(SetUpLocationActivty.class, classOf(nextStarted(tour)));
        } finally {
            System.clearProperty("facebook.token");
        }
    }
}
