/*
 * Checks that options-menu items added by a fragment reach the host activity's menu only while
 * that fragment, and any parent fragment above it, has a true visibility hint, and that they leave
 * when the host pauses. Host and Delegator are the smallest subclasses that can take part. menuOf
 * builds a new menu after the main looper has run, so each assertion sees the current state.
 */
package com.renvovia.optlar;

import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuDelegatorTest {

    public static class Host extends MenuManagerActivity {
    }

    public static class Delegator extends MenuDelegatorFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this call the fragment's onCreateOptionsMenu is never invoked, so item 42
            // would never appear even while visible.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.add(0, 42, 0, "delegated");
        }
    }

    private static Menu menuOf(Host host) {
        // Runs pending main-looper work, such as posted menu invalidations, before the menu is
        // asked for.
        shadowOf(Looper.getMainLooper()).idle();
        // A new RoboMenu each time, so an item left over from an earlier build cannot hide a
        // removal.
        RoboMenu menu = new RoboMenu(host);
        host.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void fragmentMenuShowsWhileVisibleAndLeavesWhenHiddenOrPaused() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        Delegator fragment = new Delegator();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "d").commitNow();

        assertNotNull(menuOf(host).findItem(42));

        // Only the hint changes here; the fragment stays added, so the removal must come from the
        // hint alone.
        fragment.setUserVisibleHint(false);
        assertNull(menuOf(host).findItem(42));

        fragment.setUserVisibleHint(true);
        assertNotNull(menuOf(host).findItem(42));

        // The fragment's hint is still true here, so the item has to leave because the host
        // paused.
        controller.pause();
        assertNull(menuOf(host).findItem(42));
    }

    @Test
    public void twoChildMenusLeaveWhenTheirParentIsHidden() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The parent is a plain MenuDelegatorFragment that adds no items of its own; only its two
        // Delegator children add item 42, both with that same id.
        MenuDelegatorFragment parent = new MenuDelegatorFragment();
        host.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
        parent.getChildFragmentManager().beginTransaction()
                .add(new Delegator(), "a").add(new Delegator(), "b").commitNow();
        assertNotNull(menuOf(host).findItem(42));

        // Only the parent's hint changes and the children keep theirs, so the item leaving must
        // follow from the parent being hidden.
        parent.setUserVisibleHint(false);
        assertNull(menuOf(host).findItem(42));
    }
}
