/*
 * Checks the profile, album, picture, message and gift screens end to end against the server that
 * AppTest runs. bella() creates a member over HTTP and adds profile fields and three pictures.
 * profile() logs the viewer in and waits until ProfileShowActivity reveals its scroll view. Each
 * test then clicks through to the next screen and builds it from the started intent with start().
 * Results are checked on screen (texts, SweetAlert alerts, grid adapters, UserData) and also by
 * reading the server back with get() as one member or the other.
 */
package com.renvovia.optlar.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import static cn.pedant.SweetAlert.R.id.confirm_button;
import static cn.pedant.SweetAlert.R.id.content_text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: profile, album, picture, message and gift screens against the stand-in server. */
public class ProfileJobsTest extends AppTest {

    /** A member with a birthday, five profile codes, a goal, two pictures in the main album and one in "holidays". */
    private static JSONObject bella() throws Exception {
        JSONObject b = MainJobsTest.member("bella");
        // relation_ids [2] is the value that the profile test below sees shown as "Looking for:
        // Dating".
        http("PUT", at(b) + ".json", b.getString("token"), "{\"profile\":{\"gender\":\"female\","
                + "\"birthday\":\"14-3-1995\",\"build\":\"slim\",\"education\":\"acad\",\"job\":\"tech\","
                + "\"pets_cats\":\"likecats\",\"pets_dogs\":\"hasdogs\",\"relation_ids\":[2]}}");
        for (String album : new String[]{"profile pictures", "profile pictures", "holidays"})
            server.addPicture(b.getString("email"), album, album.startsWith("profile"));
        return b;
    }

    private static String at(JSONObject member) throws Exception {
        return "/profiles/" + member.getInt("profile_id");
    }

    private static JSONObject get(JSONObject as, String path) throws Exception {
        return new JSONObject(http("GET", path, as.getString("token"), null));
    }

    private static JSONObject karl() throws Exception {
        return MainJobsTest.member("Karl");
    }

    /** Bella's profile as she sees it (no view recorded). */
    private static JSONObject own(JSONObject bella) throws Exception {
        return get(bella, at(bella) + ".json");
    }

    private static int picture(JSONObject bella, int album, int index) throws Exception {
        // album and index are positions in the server's arrays; for example picture(b, 0, 1) is
        // the second picture of the first album.
        return own(bella).getJSONArray("albums").getJSONObject(album).getJSONArray("album_images").getJSONObject(index).getInt("id");
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // A wrong navigation fails here with both class names instead of failing later inside the
        // built screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The profile screen as the viewer (logged in) opens it. */
    private static ProfileShowActivity profile(JSONObject viewer, JSONObject shown) throws Exception {
        logIn(viewer.getString("email"), "secret12");
        ProfileShowActivity p = Robolectric.buildActivity(ProfileShowActivity.class, new Intent()
                .putExtra("profile_id", shown.getInt("profile_id")).putExtra("profile_name", "x")).setup().get();
        // The scroll view becomes visible once the profile has loaded, so the fields are read only
        // after that.
        waitFor(() -> p.findViewById(R.id.profileScroll).getVisibility() == View.VISIBLE);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the alert showing last. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Unlike a waiting helper, this returns "" at once when no dialog is showing or it has no
        // content text, so callers poll it inside waitFor.
        View t = d == null || !d.isShowing() ? null : d.findViewById(content_text);
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    private static void confirm() {
        // Presses the confirm button of the latest dialog; a dialog must already be on record.
        ShadowDialog.getLatestDialog().findViewById(confirm_button).performClick();
    }

    @Test
    public void anotherMembersProfileShowsThemAndRecordsAView() throws Exception {
        // The profile is read before viewing, so the expected age comes from the server rather
        // than from the birthday.
        JSONObject me = karl(), bella = bella(), own = own(bella).getJSONObject("profile");
        ProfileShowActivity p = profile(me, bella);
        assertEquals("Bella", text(p, R.id.profileName));
        assertEquals(own.getInt("age") + " years, Cairo, Egypt", text(p, R.id.profileAgeLocation));
        assertEquals("Looking for: Dating\nBody type: Slim\nEducation: Academic degree\nJob: Technology\n"
                + "Cats: Likes cats\nDogs: Has dogs\n\nAbout me\nHello", text(p, R.id.profileDetails));
        assertEquals(2, ((GridView) p.findViewById(R.id.profileAlbumsGrid)).getAdapter().getCount());
        // The edit button is hidden when another member views the profile.
        assertEquals(View.GONE, p.findViewById(R.id.profileEditBtn).getVisibility());
        p.findViewById(R.id.profileMainImage).performClick();
        // Tapping the main picture passes main_image_id as image_id.
        assertEquals(own.getInt("main_image_id"), shadowOf(p).getNextStartedActivity().getIntExtra("image_id", 0));
        // The newest view in the owner's list is the one just made by this viewer.
        JSONObject view = get(bella, "/views.json").getJSONArray("views").getJSONObject(0);
        assertEquals(me.getInt("profile_id"), view.getJSONObject("viewer").getInt("profile_id"));
    }

    @Test
    public void aMessageFromTheProfileReachesTheMember() throws Exception {
        JSONObject bella = bella();
        ProfileShowActivity p = profile(karl(), bella);
        p.findViewById(R.id.profileMsgBtn).performClick();
        SendMessageActivity s = start(SendMessageActivity.class, shadowOf(p).getNextStartedActivity());
        assertEquals("Send message to Bella", text(s, R.id.sendUsTextView));
        ((EditText) s.findViewById(R.id.messageField)).setText("Hi Bella");
        s.findViewById(R.id.sendBtny).performClick();
        // The exact text includes the trailing space.
        waitFor(() -> alert().equals("Your message Sent successfully "));
        assertEquals("Hi Bella", get(bella, "/inbox/main.json").getJSONArray("conversations").getJSONObject(0).getString("last_message"));
    }

    @Test
    public void aGiftFromTheProfileCostsACoin() throws Exception {
        JSONObject me = karl(), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        p.findViewById(R.id.profilegiftBtn).performClick();
        SendGiftActivity g = start(SendGiftActivity.class, shadowOf(p).getNextStartedActivity());
        ((GridView) g.findViewById(R.id.gifts_list)).performItemClick(null, 28, 28);
        g.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> alert().equals("Your gift sent  successfully  ."));
        // One gift lowers the coins to 4, both in UserData and on the server.
        assertEquals(4, new UserData(g).getUserCoins());
        assertEquals(4, get(me, "/check_points.json").getJSONObject("user").getInt("coins"));
        assertEquals("red_rose", get(bella, "/notifications.json").getJSONArray("notifications").getJSONObject(0).getString("gift_name"));
    }

    @Test
    public void aGiftIsRefusedWithoutAChoiceOrWithoutCoins() throws Exception {
        JSONObject me = karl(), bella = bella();
        for (int i = 0; i < 5; i++)
            http("POST", at(bella) + "/send_me.json?gift_id=1", me.getString("token"), "{}");
        logIn(me.getString("email"), "secret12");
        SendGiftActivity g = Robolectric.buildActivity(SendGiftActivity.class, new Intent()
                .putExtra("profile_id", bella.getInt("profile_id")).putExtra("profile_name", "bella")).setup().get();
        g.findViewById(R.id.sendBtn).performClick();
        // With no gift chosen, the refusal appears at once without a wait.
        assertEquals("You didn't choose any gift yet", alert());
        ((GridView) g.findViewById(R.id.gifts_list)).performItemClick(null, 0, 0);
        g.findViewById(R.id.sendBtn).performClick();
        // With a gift chosen but no coins left, the refusal arrives from the answer, so the test
        // waits for it.
        waitFor(() -> alert().equals("You don't have enough coins to send a gift"));
        assertEquals(0, get(me, "/check_points.json").getJSONObject("user").getInt("coins"));
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        JSONObject me = karl(), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        // The first click adds the favourite and the second removes it; each time, both the label
        // and in_fav are checked.
        for (boolean fav : new boolean[]{true, false}) {
            p.findViewById(R.id.profileFavBtn).performClick();
            waitFor(() -> text(p, R.id.profileFavLabel).equals(fav ? "Remove favourite" : "Add favourite"));
            assertEquals(fav, get(me, at(bella) + ".json").getJSONObject("profile").getBoolean("in_fav"));
        }
    }

    @Test
    public void reportAndBlockAfterConfirming() throws Exception {
        JSONObject me = karl(), bella = bella();
        ProfileShowActivity p = profile(me, bella);
        p.findViewById(R.id.profileReportBtn).performClick();
        // Report and block each ask for confirmation first, and confirm() accepts it.
        confirm();
        waitFor(() -> alert().equals("Your report sent successfully  ."));
        p.findViewById(R.id.profileBlockBtn).performClick();
        confirm();
        waitFor(() -> alert().equals("Your blocked this profile  successfully  ."));
        // Confirming the block's success alert leads to the main screen.
        confirm();
        start(MainActivity.class, shadowOf(p).getNextStartedActivity());
        // A second report is refused as already reported, and the blocked member can no longer
        // send a message.
        assertTrue(http("POST", at(bella) + "/report_me.json", me.getString("token"), "{}").contains("already reported"));
        assertTrue(http("POST", at(me) + "/sendmsg.json", bella.getString("token"), "{\"body\":\"hi\"}").contains("blocked you"));
    }

    @Test
    public void ownProfileOpensTheEditorWithItsData() throws Exception {
        JSONObject bella = bella();
        ProfileShowActivity p = profile(bella, bella);
        // On one's own profile the action buttons are hidden and the edit button opens the editor.
        assertEquals(View.GONE, p.findViewById(R.id.profileActions).getVisibility());
        p.findViewById(R.id.profileEditBtn).performClick();
        Intent edit = shadowOf(p).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives raw codes such as "acad", not the labels shown on the profile.
        assertEquals("acad", new JSONObject(edit.getStringExtra("info")).getString("education"));
        assertEquals("Hello", new JSONObject(edit.getStringExtra("details")).getString("self_summary"));
    }

    /** The album of the profile's first row, as the viewer opens it. */
    private static GridView album(JSONObject viewer, JSONObject bella) throws Exception {
        ProfileShowActivity p = profile(viewer, bella);
        GridView albums = (GridView) p.findViewById(R.id.profileAlbumsGrid);
        // The first album row holds the two profile pictures.
        albums.getAdapter().getView(0, null, albums).performClick();
        GridView grid = (GridView) start(AlbumShowActivity.class, shadowOf(p).getNextStartedActivity()).findViewById(R.id.albumGrid);
        // The adapter is set once the album has loaded.
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void anAlbumRowOpensItsPictures() throws Exception {
        JSONObject bella = bella();
        GridView grid = album(karl(), bella);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        // The grid's context is the album screen, and tapping its second picture opens
        // picture(bella, 0, 1).
        assertEquals(picture(bella, 0, 1), shadowOf((Activity) grid.getContext()).getNextStartedActivity().getIntExtra("image_id", 0));
    }

    /** Long-presses a picture of the grid and picks an item of its sheet. */
    private static void pick(GridView grid, int position, int item) {
        // The long press opens a sheet; item 0 makes the picture the profile picture, and item 1
        // deletes it after a confirmation.
        grid.getAdapter().getView(position, null, grid).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theOwnerMakesAProfilePictureAndDeletesOne() throws Exception {
        JSONObject bella = bella();
        GridView grid = album(bella, bella);
        // The second picture is not yet marked as the profile picture.
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.isProfileImage).getVisibility());
        pick(grid, 1, 0);
        waitFor(() -> grid.getAdapter().getView(1, null, grid).findViewById(R.id.isProfileImage).getVisibility() == View.VISIBLE);
        JSONObject own = own(bella).getJSONObject("profile");
        assertEquals(picture(bella, 0, 1), own.getInt("main_image_id"));
        // The new main picture also becomes the thumbnail saved in UserData.
        assertEquals(own.getString("main_image"), new UserData(grid.getContext()).getThumbImage());
        pick(grid, 0, 1);
        confirm();
        // Deleting the first picture reloads the grid down to one picture.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, own(bella).getJSONArray("albums").getJSONObject(0).getInt("images_count"));
    }

    /** The first page of the picture's album as the viewer opens the picture. */
    private static ViewGroup page(JSONObject viewer, int imageId) throws Exception {
        logIn(viewer.getString("email"), "secret12");
        ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("image_id", imageId)).setup().get();
        // A filled index label shows that the picture has loaded.
        waitFor(() -> text(s, R.id.imageIndex).length() > 0);
        return (ViewGroup) ((ViewGroup) s.findViewById(R.id.pager)).getChildAt(0);
    }

    @Test
    public void aPictureIsVotedForAndUnvotedAndAFailedVoteIsShown() throws Exception {
        JSONObject me = karl(), bella = bella();
        // The only holiday picture, so the index reads "1 of 1".
        int holiday = picture(bella, 1, 0);
        ViewGroup page = page(me, holiday);
        Activity s = (Activity) page.getContext();
        assertEquals("1 of 1", text(s, R.id.imageIndex));
        TextView vote = (TextView) page.findViewById(R.id.voteMe);
        String[] texts = {"Remove your vote", "Vote for this image"};
        for (int votes = 1; votes >= 0; votes--) {
            vote.performClick();
            // votes 1 expects texts[0] "Remove your vote", then votes 0 expects texts[1] "Vote for
            // this image".
            String expected = texts[1 - votes];
            waitFor(() -> vote.getText().toString().equals(expected));
            assertEquals("" + votes, text(s, R.id.votesCount));
            assertEquals(votes, get(me, "/images/" + holiday + ".json").getJSONObject("image").getJSONArray("images").getJSONObject(0).getInt("votes_count"));
        }
        // After a failed vote, the alert appears and the label keeps its earlier text.
        sendAllTo(answering(500, "Internal Server Error", new int[1])); // the server fails
        vote.performClick();
        waitFor(() -> alert().equals("Check your internet connection and try again"));
        assertEquals("Vote for this image", vote.getText().toString());
    }

    @Test
    public void theOwnerDeletesAPictureAndTheAlbumReloads() throws Exception {
        JSONObject bella = bella();
        ViewGroup page = page(bella, picture(bella, 0, 0));
        page.findViewById(R.id.deleteImageLayout).performClick();
        confirm();
        // Confirming the delete restarts the album screen with from_delo set to the string "true".
        Intent reload = nextStarted((Activity) page.getContext());
        assertEquals("true", reload.getStringExtra("from_delo"));
        GridView grid = (GridView) start(AlbumShowActivity.class, reload).findViewById(R.id.albumGrid);
        // The reloaded grid holds the one remaining picture, matching images_count on the server.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(1, own(bella).getJSONArray("albums").getJSONObject(0).getInt("images_count"));
    }
}
