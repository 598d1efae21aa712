/*
 * Binds each view field of Step2Activity to the view whose resource id it was annotated with, and
 * clears those fields again. inject looks every id up in source through finder.findRequiredView,
 * which fails when the view is absent, and castView then converts the found View to the field's
 * declared type. reset sets the same twenty fields back to null, so the activity no longer holds
 * its views. Step2Activity calls inject only after setContentView, because the views must already
 * exist for the lookups to succeed.
 */
package com.renvovia.optlar.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;

/**
 * Injector for Step2Activity and any subclass of it, so one binder serves both.
 */
public class Step2Activity$$ViewInjector<T extends Step2Activity> implements ButterKnife.Injector<T> {
  /**
   * Runs the lookup and cast for each field in turn, so the first missing or mistyped view stops
   * the binding there. The quoted text names the field and is only used in the failure message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileSummary, "field 'profileSummary'");
    target.profileSummary = finder.castView(view, R.id.profileSummary, "field 'profileSummary'");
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
    // The resource id and the field name differ here: profileMessageMe in the layout fills
    // profileMessageIf in the activity.
    view = finder.findRequiredView(source, R.id.profileMessageMe, "field 'profileMessageIf'");
    target.profileMessageIf = finder.castView(view, R.id.profileMessageMe, "field 'profileMessageIf'");
    view = finder.findRequiredView(source, R.id.next1, "field 'next1'");
    target.next1 = finder.castView(view, R.id.next1, "field 'next1'");
    view = finder.findRequiredView(source, R.id.next2, "field 'next2'");
    target.next2 = finder.castView(view, R.id.next2, "field 'next2'");
    view = finder.findRequiredView(source, R.id.next3, "field 'next3'");
    target.next3 = finder.castView(view, R.id.next3, "field 'next3'");
    view = finder.findRequiredView(source, R.id.next4, "field 'next4'");
    target.next4 = finder.castView(view, R.id.next4, "field 'next4'");
    view = finder.findRequiredView(source, R.id.next5, "field 'next5'");
    target.next5 = finder.castView(view, R.id.next5, "field 'next5'");
    // The view with id skip is stored in skipBtn.
    view = finder.findRequiredView(source, R.id.skip, "field 'skipBtn'");
    target.skipBtn = finder.castView(view, R.id.skip, "field 'skipBtn'");
    view = finder.findRequiredView(source, R.id.l_1, "field 'l_1'");
    target.l_1 = finder.castView(view, R.id.l_1, "field 'l_1'");
    view = finder.findRequiredView(source, R.id.l_2, "field 'l_2'");
    target.l_2 = finder.castView(view, R.id.l_2, "field 'l_2'");
    view = finder.findRequiredView(source, R.id.l_3, "field 'l_3'");
    target.l_3 = finder.castView(view, R.id.l_3, "field 'l_3'");
    view = finder.findRequiredView(source, R.id.l_4, "field 'l_4'");
    target.l_4 = finder.castView(view, R.id.l_4, "field 'l_4'");
    view = finder.findRequiredView(source, R.id.l_5, "field 'l_5'");
    target.l_5 = finder.castView(view, R.id.l_5, "field 'l_5'");
  }

  /**
   * Clears the same twenty fields that inject fills, so that nothing set by inject is left behind.
   */
  @Override public void reset(T target) {
    target.profileSummary = null;
    target.profileDoingLife = null;
    target.profileReallyGood = null;
    target.profileFirstThings = null;
    target.profileFavBooks = null;
    target.profileSpend = null;
    target.profileThings = null;
    target.profileWeekend = null;
    target.profileMessageIf = null;
    target.next1 = null;
    target.next2 = null;
    target.next3 = null;
    target.next4 = null;
    target.next5 = null;
    target.skipBtn = null;
    target.l_1 = null;
    target.l_2 = null;
    target.l_3 = null;
    target.l_4 = null;
    target.l_5 = null;
  }
}
