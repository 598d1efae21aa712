package com.renvovia.optlar.activities;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;

import com.renvovia.optlar.AppTest;
import com.renvovia.optlar.MyGcmListenerService;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.mainFragments.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 18: a push posts a notification with its text and picture; tapping it opens the matching screen. */
public class PushJobsTest extends AppTest {

    private static final String PICTURE = api.replace("/api", "/pictures/blank.png");

    /** Delivers a push as the push service does (starting the service with its data) to a logged-in member, checks the
     *  notification's text and picture, and returns the screen its tap opens. */
    private static Fragment push(String coType, String largeImage, Bitmap picture) throws Exception {
        logIn(MainJobsTest.member("Huda").getString("email"), "secret12");
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent(app, MyGcmListenerService.class).putExtra("from", "12345")
                .putExtra("message", "News of type " + coType).putExtra("co_type", coType);
        if (largeImage != null) data.putExtra("large_image", largeImage);
        Robolectric.buildService(MyGcmListenerService.class, data).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("News of type " + coType, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(picture.sameAs(((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap()));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    @Test
    public void aMessagePushWithAPictureOpensTheInbox() throws Exception {
        Bitmap served = BitmapFactory.decodeStream(new URL(PICTURE).openStream());
        assertTrue(push("msg", PICTURE, served) instanceof InboxFragment);
    }

    @Test
    public void aTrustPushWithAnEmptyPictureOpensTheRequests() throws Exception {
        assertTrue(push("trust", "empty", resource(R.drawable.blank_avatar4)) instanceof RequestsFragment);
    }

    @Test
    public void aNotificationPushWithoutAPictureOpensTheNotifications() throws Exception {
        assertTrue(push("noti", null, resource(R.mipmap.icon)) instanceof NotificationsFragment);
    }

    @Test
    public void aViewPushOpensTheProfileViews() throws Exception {
        assertTrue(push("view", "empty", resource(R.drawable.blank_avatar4)) instanceof ViewsFragment);
    }
}
