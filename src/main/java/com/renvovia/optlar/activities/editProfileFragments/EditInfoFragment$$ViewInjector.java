/*
 * Binds EditInfoFragment's ten EditText fields and its update button to views found by id in
 * source, and wires the button to sendDataForDeatils. inject must run before the fragment uses
 * those fields. reset clears all eleven references so the fragment holds none of the views
 * afterward.
 */
package com.renvovia.optlar.activities.editProfileFragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;

/**
 * The type bound lets the same injector serve EditInfoFragment or any subclass of it.
 */
public class EditInfoFragment$$ViewInjector<T extends EditInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // missing any of these ids fails here rather than later through a null field.
    view = finder.findRequiredView(source, R.id.profileSummary, "field 'profileSummary'");
    target.profileSummary = finder.castView(view, R.id.profileSummary, "field 'profileSummary'");
    view = finder.findRequiredView(source, R.id.profileWantFind, "field 'profileWantFind'");
    target.profileWantFind = finder.castView(view, R.id.profileWantFind, "field 'profileWantFind'");
    view = finder.findRequiredView(source, R.id.profileDoingLife, "field 'profileDoingLife'");
    target.profileDoingLife = finder.castView(view, R.id.profileDoingLife, "field 'profileDoingLife'");
    view = finder.findRequiredView(source, R.id.profileReallyGood, "field 'profileReallyGood'");
    target.profileReallyGood = finder.castView(view, R.id.profileReallyGood, "field 'profileReallyGood'");
    view = finder.findRequiredView(source, R.id.profileFirstThings, "field 'profileFirstThings'");
    target.profileFirstThings = finder.castView(view, R.id.profileFirstThings, "field 'profileFirstThings'");
    view = finder.findRequiredView(source, R.id.profileFavBooks, "field 'profileFavBooks'");
    target.profileFavBooks = finder.castView(view, R.id.profileFavBooks, "field 'profileFavBooks'");
    view = finder.findRequiredView(source, R.id.profileSpend, "field 'profileSpend'");
    target.profileSpend = finder.castView(view, R.id.profileSpend, "field 'profileSpend'");
    view = finder.findRequiredView(source, R.id.profileThings, "field 'profileThings'");
    target.profileThings = finder.castView(view, R.id.profileThings, "field 'profileThings'");
    view = finder.findRequiredView(source, R.id.profileWeekend, "field 'profileWeekend'");
    target.profileWeekend = finder.castView(view, R.id.profileWeekend, "field 'profileWeekend'");
    // The field profileMessageIf is bound to the view with id profileMessageMe; the two names
    // differ.
    view = finder.findRequiredView(source, R.id.profileMessageMe, "field 'profileMessageIf'");
    target.profileMessageIf = finder.castView(view, R.id.profileMessageMe, "field 'profileMessageIf'");
    // This view is both stored in a field and given a click listener, so its description names
    // both the field and the method.
    view = finder.findRequiredView(source, R.id.updateDetailbtn, "field 'updateDetailsBtn' and method 'sendDataForDeatils'");
    target.updateDetailsBtn = finder.castView(view, R.id.updateDetailbtn, "field 'updateDetailsBtn'");
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just handled, so
    // a quick double tap starts only one update.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendDataForDeatils();
        }
      });
  }

  /**
   * Nulls every field that inject assigned, eleven in all; the fragment must not use them again
   * until inject runs.
   */
  @Override public void reset(T target) {
    target.profileSummary = null;
    target.profileWantFind = null;
    target.profileDoingLife = null;
    target.profileReallyGood = null;
    target.profileFirstThings = null;
    target.profileFavBooks = null;
    target.profileSpend = null;
    target.profileThings = null;
    target.profileWeekend = null;
    target.profileMessageIf = null;
    target.updateDetailsBtn = null;
  }
}
