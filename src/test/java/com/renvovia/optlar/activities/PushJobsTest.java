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

import org.junit.Before;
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

    @Before
    public void logInHuda() throws Exception {
        logIn(MainJobsTest.member("Huda").getString("email"), "secret12");
    }

    /** Delivers a push as the push service does (starting the service with its data) to the logged-in member and
     *  returns the notification once it shows the push's text. */
    private static Notification deliver(String coType, String largeImage) {
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent(app, MyGcmListenerService.class).putExtra("from", "12345")
                .putExtra("message", "News of type " + coType).putExtra("co_type", coType);
        if (largeImage != null) data.putExtra("large_image", largeImage);
        Robolectric.buildService(MyGcmListenerService.class, data).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1 && ("News of type " + coType)
                .equals(notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        return notifications.getAllNotifications().get(0);
    }

    /** Delivers a push, checks the notification's picture, and returns the screen its tap opens. */
    private static Fragment push(String coType, String largeImage, Bitmap picture) throws Exception {
        Notification n = deliver(coType, largeImage);
        assertTrue(picture.sameAs(((BitmapDrawable) n.getLargeIcon().loadDrawable(RuntimeEnvironment.getApplication())).getBitmap()));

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

    /** Issue 22: a second push of another kind, before the first is tapped, opens its own screen. */
    @Test
    public void aNotificationPushWithoutAPictureAfterAnUntappedViewPushOpensTheNotifications() throws Exception {
        deliver("view", "empty");
        assertTrue(push("noti", null, resource(R.mipmap.icon)) instanceof NotificationsFragment);
    }

    @Test
    public void aViewPushOpensTheProfileViews() throws Exception {
        assertTrue(push("view", "empty", resource(R.drawable.blank_avatar4)) instanceof ViewsFragment);
    }
}
