package com.renvovia.optlar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: profile, album, picture, message and gift screens against the stand-in server. */
public class ProfileJobsTest extends AppTest {

    /** A member with a birthday, two profile codes, a goal, two pictures in the main album and one in "holidays". */
    private static JSONObject bella() throws Exception {
        JSONObject b = MainJobsTest.member("bella");
        http("PUT", "/profiles/" + b.getInt("profile_id") + ".json", b.getString("token"), "{\"profile\":{\"gender\":\"female\","
                + "\"birthday\":\"14-3-1995\",\"build\":\"slim\",\"education\":\"acad\",\"relation_ids\":[2]}}");
        for (String album : new String[]{"profile pictures", "profile pictures", "holidays"})
            server.addPicture(b.getString("email"), album, album.startsWith("profile"));
        return b;
    }

    private static JSONObject get(JSONObject as, String path) throws Exception {
        return new JSONObject(http("GET", path, as.getString("token"), null));
    }

    private static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The profile screen as the viewer (logged in) opens it. */
    private static ProfileShowActivity profile(JSONObject viewer, JSONObject shown) throws Exception {
        logIn(viewer.getString("email"), "secret12");
        final ProfileShowActivity p = Robolectric.buildActivity(ProfileShowActivity.class, new Intent()
                .putExtra("profile_id", shown.getInt("profile_id")).putExtra("profile_name", "x")).setup().get();
        waitFor(() -> p.findViewById(R.id.profileScroll).getVisibility() == View.VISIBLE);
        return p;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the alert showing last. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    private static void waitAlert(String text) {
        waitFor(() -> alert().equals(text));
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void anotherMembersProfileShowsThemAndRecordsAView() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        JSONObject own = get(bella, "/profiles/" + bella.getInt("profile_id") + ".json").getJSONObject("profile");
        ProfileShowActivity p = profile(me, bella);
        assertEquals("Bella", text(p, R.id.profileName));
        assertEquals(own.getInt("age") + " years, Cairo, Egypt", text(p, R.id.profileAgeLocation));
        String details = text(p, R.id.profileDetails);
        assertTrue(details, details.startsWith("Looking for: Dating\nBody type: Slim\nEducation: Academic degree"));
        assertTrue(details, details.endsWith("About me\nHello"));
        assertEquals(2, ((GridView) p.findViewById(R.id.profileAlbumsGrid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, p.findViewById(R.id.profileActions).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.profileEditBtn).getVisibility());
        p.findViewById(R.id.profileMainImage).performClick();
        assertEquals(own.getInt("main_image_id"), shadowOf(p).getNextStartedActivity().getIntExtra("image_id", 0));
        JSONObject view = get(bella, "/views.json").getJSONArray("views").getJSONObject(0);
        assertEquals(me.getInt("profile_id"), view.getJSONObject("viewer").getInt("profile_id"));
    }

    @Test
    public void aMessageFromTheProfileReachesTheMember() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        p.findViewById(R.id.profileMsgBtn).performClick();
        SendMessageActivity s = start(SendMessageActivity.class, shadowOf(p).getNextStartedActivity());
        assertEquals("Send message to Bella", text(s, R.id.sendUsTextView));
        ((EditText) s.findViewById(R.id.messageField)).setText("Hi Bella");
        s.findViewById(R.id.sendBtny).performClick();
        waitAlert("Your message Sent successfully ");
        assertEquals("Hi Bella", get(bella, "/inbox/main.json").getJSONArray("conversations").getJSONObject(0).getString("last_message"));
    }

    @Test
    public void aGiftFromTheProfileCostsACoin() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        p.findViewById(R.id.profilegiftBtn).performClick();
        SendGiftActivity g = start(SendGiftActivity.class, shadowOf(p).getNextStartedActivity());
        ((GridView) g.findViewById(R.id.gifts_list)).performItemClick(null, 28, 28);
        g.findViewById(R.id.sendBtn).performClick();
        waitAlert("Your gift sent  successfully  .");
        assertEquals(4, new UserData(g).getUserCoins());
        assertEquals(4, get(me, "/check_points.json").getJSONObject("user").getInt("coins"));
        JSONObject n = get(bella, "/notifications.json").getJSONArray("notifications").getJSONObject(0);
        assertEquals("red_rose", n.getString("gift_name"));
    }

    @Test
    public void aGiftIsRefusedWithoutAChoiceOrWithoutCoins() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        for (int i = 0; i < 5; i++)
            http("POST", "/profiles/" + bella.getInt("profile_id") + "/send_me.json?gift_id=1", me.getString("token"), "{}");
        logIn(me.getString("email"), "secret12");
        SendGiftActivity g = Robolectric.buildActivity(SendGiftActivity.class, new Intent()
                .putExtra("profile_id", bella.getInt("profile_id")).putExtra("profile_name", "bella")).setup().get();
        g.findViewById(R.id.sendBtn).performClick();
        assertEquals("You didn't choose any gift yet", alert());
        ((GridView) g.findViewById(R.id.gifts_list)).performItemClick(null, 0, 0);
        g.findViewById(R.id.sendBtn).performClick();
        waitAlert("You don't have enough coins to send a gift");
        assertEquals(0, get(me, "/check_points.json").getJSONObject("user").getInt("coins"));
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        final ProfileShowActivity p = profile(me, bella);
        String path = "/profiles/" + bella.getInt("profile_id") + ".json";
        p.findViewById(R.id.profileFavBtn).performClick();
        waitFor(() -> text(p, R.id.profileFavLabel).equals("Remove favourite"));
        assertTrue(get(me, path).getJSONObject("profile").getBoolean("in_fav"));
        p.findViewById(R.id.profileFavBtn).performClick();
        waitFor(() -> text(p, R.id.profileFavLabel).equals("Add favourite"));
        assertTrue(!get(me, path).getJSONObject("profile").getBoolean("in_fav"));
    }

    @Test
    public void reportAndBlockAfterConfirming() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        p.findViewById(R.id.profileReportBtn).performClick();
        confirm();
        waitAlert("Your report sent successfully  .");
        p.findViewById(R.id.profileBlockBtn).performClick();
        confirm();
        waitAlert("Your blocked this profile  successfully  .");
        confirm();
        Intent home = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(p.isFinishing());
        assertTrue(http("POST", "/profiles/" + bella.getInt("profile_id") + "/report_me.json", me.getString("token"), "{}").contains("already reported"));
        assertTrue(http("POST", "/profiles/" + me.getInt("profile_id") + "/sendmsg.json", bella.getString("token"), "{\"body\":\"hi\"}").contains("blocked you"));
    }

    @Test
    public void ownProfileOpensTheEditorWithItsData() throws Exception {
        JSONObject bella = bella();
        ProfileShowActivity p = profile(bella, bella);
        assertEquals(View.GONE, p.findViewById(R.id.profileActions).getVisibility());
        p.findViewById(R.id.profileEditBtn).performClick();
        Intent edit = shadowOf(p).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("acad", new JSONObject(edit.getStringExtra("info")).getString("education"));
        assertEquals("Hello", new JSONObject(edit.getStringExtra("details")).getString("self_summary"));
    }

    @Test
    public void anAlbumRowOpensItsPictures() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        GridView albums = (GridView) p.findViewById(R.id.profileAlbumsGrid);
        albums.getAdapter().getView(0, null, albums).performClick();
        AlbumShowActivity a = start(AlbumShowActivity.class, shadowOf(p).getNextStartedActivity());
        GridView grid = (GridView) a.findViewById(R.id.albumGrid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        JSONObject second = get(bella, "/profiles/" + bella.getInt("profile_id") + ".json").getJSONArray("albums")
                .getJSONObject(0).getJSONArray("album_images").getJSONObject(1);
        assertEquals(second.getInt("id"), shadowOf(a).getNextStartedActivity().getIntExtra("image_id", 0));
    }

    /** The owner's main album opened from the own profile. */
    private static GridView ownAlbum(JSONObject bella) throws Exception {
        ProfileShowActivity p = profile(bella, bella);
        GridView albums = (GridView) p.findViewById(R.id.profileAlbumsGrid);
        albums.getAdapter().getView(0, null, albums).performClick();
        final GridView grid = (GridView) start(AlbumShowActivity.class, shadowOf(p).getNextStartedActivity()).findViewById(R.id.albumGrid);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void pick(GridView grid, int position, int item) {
        grid.getAdapter().getView(position, null, grid).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theOwnerMakesAProfilePictureAndDeletesOne() throws Exception {
        JSONObject bella = bella();
        final GridView grid = ownAlbum(bella);
        View label = grid.getAdapter().getView(1, null, grid).findViewById(R.id.isProfileImage);
        assertEquals(View.GONE, label.getVisibility());
        pick(grid, 1, 0);
        waitFor(() -> grid.getAdapter().getView(1, null, grid).findViewById(R.id.isProfileImage).getVisibility() == View.VISIBLE);
        JSONObject own = get(bella, "/profiles/" + bella.getInt("profile_id") + ".json");
        int second = own.getJSONArray("albums").getJSONObject(0).getJSONArray("album_images").getJSONObject(1).getInt("id");
        assertEquals(second, own.getJSONObject("profile").getInt("main_image_id"));
        assertEquals(own.getJSONObject("profile").getString("main_image"), new UserData(grid.getContext()).getThumbImage());
        pick(grid, 0, 1);
        confirm();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, get(bella, "/profiles/" + bella.getInt("profile_id") + ".json").getJSONArray("albums")
                .getJSONObject(0).getInt("images_count"));
    }

    private static ViewGroup page(JSONObject viewer, int imageId) throws Exception {
        logIn(viewer.getString("email"), "secret12");
        final ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("image_id", imageId)).setup().get();
        waitFor(() -> text(s, R.id.imageIndex).length() > 0);
        return (ViewGroup) ((ViewGroup) s.findViewById(R.id.pager)).getChildAt(0);
    }

    @Test
    public void aPictureIsVotedForAndUnvoted() throws Exception {
        JSONObject me = MainJobsTest.member("Karl"), bella = bella();
        int holiday = get(bella, "/profiles/" + bella.getInt("profile_id") + ".json").getJSONArray("albums")
                .getJSONObject(1).getJSONArray("album_images").getJSONObject(0).getInt("id");
        ViewGroup page = page(me, holiday);
        final ImageShowActivity s = (ImageShowActivity) page.getContext();
        assertEquals("1 of 1", text(s, R.id.imageIndex));
        final TextView vote = (TextView) page.findViewById(R.id.voteMe);
        vote.performClick();
        waitFor(() -> vote.getText().toString().equals("Remove your vote"));
        assertEquals("1", text(s, R.id.votesCount));
        assertEquals(1, get(me, "/images/" + holiday + ".json").getJSONObject("image").getJSONArray("images").getJSONObject(0).getInt("votes_count"));
        vote.performClick();
        waitFor(() -> vote.getText().toString().equals("Vote for this image"));
        assertEquals("0", text(s, R.id.votesCount));
    }

    @Test
    public void theOwnerDeletesAPictureAndTheAlbumReloads() throws Exception {
        JSONObject bella = bella();
        JSONObject album = get(bella, "/profiles/" + bella.getInt("profile_id") + ".json").getJSONArray("albums").getJSONObject(0);
        ViewGroup page = page(bella, album.getJSONArray("album_images").getJSONObject(0).getInt("id"));
        ImageShowActivity s = (ImageShowActivity) page.getContext();
        page.findViewById(R.id.deleteImageLayout).performClick();
        confirm();
        Intent reload = nextStarted(s);
        assertEquals("true", reload.getStringExtra("from_delo"));
        final GridView grid = (GridView) start(AlbumShowActivity.class, reload).findViewById(R.id.albumGrid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(1, get(bella, "/albums/" + album.getInt("id") + ".json").getJSONObject("album").getJSONArray("album_images").length());
    }
}
