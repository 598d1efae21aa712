/*
 * Drives the VIP, coins, Help and Contact us screens of MainActivity. Each is reached by logging a
 * member in through open and selecting a drawer position; select can switch positions within the
 * same activity. Outcomes shown in SweetAlert dialogs are awaited through alert, which polls the
 * latest dialog for the wanted type. Server state such as coins and the VIP flag is then checked
 * over HTTP. The controller and activity fields are shared by the helpers and the teardown, which
 * destroys the activity after each test.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP (drawer 10), coins (9), Help (12) and Contact us (11) inside MainActivity, against the stand-in server. */
public class VipPowerJobsTest extends AppTest {

    /**
     * Kept so closeMain can tear the activity down; null when a test throws before an activity is
     * built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** A new member with a location and about-me cards, so the app goes on to MainActivity; returns the server's user. */
    private static JSONObject member(String email) throws Exception {
        return finishedMember("Member", email);
    }

    /** Logs the member in, starts the screen the app goes on to (MainActivity) and selects the drawer position. */
    private View open(String email, int position) {
        controller = Robolectric.buildActivity(MainActivity.class, logIn(email, "secret12")).setup();
        main = controller.get();
        return select(position);
    }

    private View select(int position) {
        main.selectItem(position);
        // Idling runs the fragment transaction, so shown returns the newly selected fragment
        // rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return shown().getView();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Polls rather than asserting once, because the layout only becomes visible after the screen's
     * request returns.
     */
    private static void waitShown(final View v) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for a SweetAlert dialog of the type and returns its text. */
    private static String alert(final int type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring a showing SweetAlertDialog of the given type keeps any other dialog,
                // or one already dismissed, from ending the wait.
                return d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlerType() == type;
            }
        });
        // Reads the latest dialog again after the wait; it is the one that matched unless another
        // dialog appeared in between.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void vipButtonMakesVipAndStatusShowsUntilWhen() throws Exception {
        View vip = open("rami@example.com", 10); // seed with 10 coins, the price of VIP, not VIP yet
        waitShown(vip.findViewById(R.id.vip_relative_layout));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.notVipLayout).getVisibility());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.isVipLayout).getVisibility());
        vip.findViewById(R.id.vipBtn).performClick();
        assertEquals("You become vip now ", alert(SweetAlertDialog.SUCCESS_TYPE));
        // tokenOf logs in again over HTTP to get a token for the status call.
        JSONObject status = new JSONObject(http("GET", "/check_vip_status.json", tokenOf("rami@example.com", "secret12"), null))
                .getJSONObject("user");
        assertTrue(status.getBoolean("current_vip"));
        // The seeded 10 coins minus the VIP price of 10 leave 0.
        assertEquals(0, status.getInt("coins"));
        // The screen shows the server's vip_time text unchanged.
        assertEquals(status.getString("vip_time"), text(vip, R.id.vip_time));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.isVipLayout).getVisibility());

        // Reselecting position 10 builds a new fragment, which has to read the VIP status again
        // and open straight on the VIP layout.
        vip = select(10);
        waitShown(vip.findViewById(R.id.vip_relative_layout));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.isVipLayout).getVisibility());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.notVipLayout).getVisibility());
        assertEquals(status.getString("vip_time"), text(vip, R.id.vip_time));
    }

    @Test
    public void memberWithTooFewCoinsSeesTheRefusal() throws Exception {
        String email = newEmail();
        String token = member(email).getString("token"); // 5 coins from sign-up
        View vip = open(email, 10);
        waitShown(vip.findViewById(R.id.vip_relative_layout));
        vip.findViewById(R.id.vipBtn).performClick();
        assertEquals("You can't become vip now", alert(SweetAlertDialog.ERROR_TYPE));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.notVipLayout).getVisibility());
        JSONObject status = new JSONObject(http("GET", "/check_vip_status.json", token, null)).getJSONObject("user");
        assertEquals(false, status.getBoolean("current_vip"));
        // The refusal leaves the 5 sign-up coins untouched.
        assertEquals(5, status.getInt("coins"));
    }

    @Test
    public void powerShowsCoinsAndSharesTheInvitationLink() throws Exception {
        String email = newEmail();
        JSONObject me = member(email), friend = member(newEmail());
        // The log-in intent is built before the gift, while the member still has 5 coins.
        Intent mainIntent = logIn(email, "secret12");
        // a gift after log-in costs a coin: the screen must show the server's 4, not the 5 stored at log-in
        http("POST", "/profiles/" + friend.getInt("profile_id") + "/send_me.json?gift_id=1", me.getString("token"), "{}");
        controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        main = controller.get();
        View power = select(9);
        waitShown(power.findViewById(R.id.power_linear_layout));
        assertEquals("4", text(power, R.id.userCoins));
        // The expected link ends in the member's id.
        String link = "http://www.sharelink.example?ref=" + me.getInt("id");
        assertEquals(link, text(power, R.id.shareIdTextView));
        power.findViewById(R.id.shareBtn).performClick();
        // The share button starts a chooser whose wrapped intent is ACTION_SEND with the link as
        // its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpContactRowOpensContactUs() throws Exception {
        String email = newEmail();
        member(email);
        View help = open(email, 12);
        // This Help row switches content_frame to Contact us; idling runs that transaction.
        help.findViewById(R.id.settingHelpLinear4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ContactUsFragment);
        assertEquals("Contact us", main.getTitle().toString());
    }

    @Test
    public void contactUsRefusesAnEmptyMessageAndSendsAndConfirmsAMessage() throws Exception {
        String email = newEmail();
        member(email);
        View contact = open(email, 11);
        contact.findViewById(R.id.finalBtn).performClick();
        assertEquals("You can't send any empty message", alert(SweetAlertDialog.ERROR_TYPE));
        // Dismissed so the error dialog is no longer the showing one when the next alert is
        // awaited.
        ShadowDialog.getLatestDialog().dismiss();
        EditText field = (EditText) contact.findViewById(R.id.messageField);
        field.setText("How do I earn coins?");
        contact.findViewById(R.id.finalBtn).performClick();
        assertEquals("Your message Sent successfully ", alert(SweetAlertDialog.SUCCESS_TYPE));
        // A confirmed send also clears the message field.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void contactUsShowsARefusalAndDropsAReplyThatComesAfterTheUserLeft() throws Exception {
        String email = newEmail();
        member(email);
        View contact = open(email, 11);
        final EditText field = (EditText) contact.findViewById(R.id.messageField);
        // A message of spaces alone passes the empty check and draws a different error from the
        // one for an empty field.
        field.setText("   ");
        contact.findViewById(R.id.finalBtn).performClick();
        assertEquals("Message can't be send now, try again later", alert(SweetAlertDialog.ERROR_TYPE));
        ShadowDialog.getLatestDialog().dismiss();
        field.setText("Are you there?");
        contact.findViewById(R.id.finalBtn).performClick();
        // Switching to Help right after sending, and applying it at once, means the reply arrives
        // after Contact us has been replaced. The test ends when the field it still holds has been
        // emptied.
        main.selectItem(12);
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return field.getText().length() == 0; }
        });
    }
}
