/*
 * Walks the app from its launcher activity through at most three screens, printing each screen's
 * class name and the non-empty text of every shown TextView. For each screen it runs the main
 * looper for up to three seconds, waiting for that screen to start another. It then builds that
 * activity from the intent and repeats. It stops early when nothing is started or the intent names
 * no component.
 */
package com.renvovia.optlar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovia.optlar.activities.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Plays the phone for the README's start command: opens the launcher activity against the server that the settings
 *  optlar.api, optlar.faye and optlar.socket name, and prints what each screen it reaches shows. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(IndexActivity.class).setup().get();
        for (int shown = 0; screen != null && shown < 3; shown++) {
            Intent next = null;
            // Sleeping 10 ms between idles gives network threads time to post their replies to the
            // main looper.
            for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(10);
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // The class is loaded by name with the test's class loader and built with the intent
            // itself, so the next screen gets the extras the previous one put in.
            screen = next == null || next.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View v) {
        // Returning here skips the whole subtree, since isShown is false when the view or any
        // ancestor is hidden.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
