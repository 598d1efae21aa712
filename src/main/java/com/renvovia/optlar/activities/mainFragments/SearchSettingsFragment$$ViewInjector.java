/*
 * Binds the fourteen view fields of a SearchSettingsFragment, twelve Spinners and two Switches, to
 * views in a layout. inject looks up each view by id in source and casts it into its field. reset
 * sets the same fields back to null, so the target stops holding the views.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.renvovia.optlar.R;

/**
 * T is bounded to SearchSettingsFragment so that inject and reset can write that class's
 * package-visible fields directly.
 */
public class SearchSettingsFragment$$ViewInjector<T extends com.renvovia.optlar.activities.mainFragments.SearchSettingsFragment> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the id is absent from
    // source, so every id listed here must exist in the inflated layout. castView then converts
    // the found View to the field's declared type.
    view = finder.findRequiredView(source, R.id.lookingToMeetSpinner, "field 'lookingToMeetSpinner'");
    target.lookingToMeetSpinner = finder.castView(view, R.id.lookingToMeetSpinner, "field 'lookingToMeetSpinner'");
    // The id lookingForSpinner is bound to the field named lookingFor, and the quoted text names
    // that field in error messages.
    view = finder.findRequiredView(source, R.id.lookingForSpinner, "field 'lookingFor'");
    target.lookingFor = finder.castView(view, R.id.lookingForSpinner, "field 'lookingFor'");
    view = finder.findRequiredView(source, R.id.kidsSpinner, "field 'kidsSpinner'");
    target.kidsSpinner = finder.castView(view, R.id.kidsSpinner, "field 'kidsSpinner'");
    view = finder.findRequiredView(source, R.id.zodiacSpinner, "field 'zodiacSpinner'");
    target.zodiacSpinner = finder.castView(view, R.id.zodiacSpinner, "field 'zodiacSpinner'");
    view = finder.findRequiredView(source, R.id.educationSpinner, "field 'educationSpinner'");
    target.educationSpinner = finder.castView(view, R.id.educationSpinner, "field 'educationSpinner'");
    view = finder.findRequiredView(source, R.id.buildSpinner, "field 'buildSpinner'");
    target.buildSpinner = finder.castView(view, R.id.buildSpinner, "field 'buildSpinner'");
    view = finder.findRequiredView(source, R.id.ethSpinner, "field 'ethSpinner'");
    target.ethSpinner = finder.castView(view, R.id.ethSpinner, "field 'ethSpinner'");
    view = finder.findRequiredView(source, R.id.religionSpinner, "field 'religionSpinner'");
    target.religionSpinner = finder.castView(view, R.id.religionSpinner, "field 'religionSpinner'");
    view = finder.findRequiredView(source, R.id.smokingSpinner, "field 'smokingSpinner'");
    target.smokingSpinner = finder.castView(view, R.id.smokingSpinner, "field 'smokingSpinner'");
    view = finder.findRequiredView(source, R.id.drinkingSpinner, "field 'drinkingSpinner'");
    target.drinkingSpinner = finder.castView(view, R.id.drinkingSpinner, "field 'drinkingSpinner'");
    view = finder.findRequiredView(source, R.id.accSpinner, "field 'accSpinner'");
    target.accSpinner = finder.castView(view, R.id.accSpinner, "field 'accSpinner'");
    view = finder.findRequiredView(source, R.id.incomeSpinner, "field 'incomeSpinner'");
    target.incomeSpinner = finder.castView(view, R.id.incomeSpinner, "field 'incomeSpinner'");
    view = finder.findRequiredView(source, R.id.nearMeSwitch, "field 'nearMeSwitch'");
    target.nearMeSwitch = finder.castView(view, R.id.nearMeSwitch, "field 'nearMeSwitch'");
    view = finder.findRequiredView(source, R.id.orderByMatchingSwitch, "field 'orderByMatchingSwitch'");
    target.orderByMatchingSwitch = finder.castView(view, R.id.orderByMatchingSwitch, "field 'orderByMatchingSwitch'");
  }

  /**
   * Clears the same fourteen fields that inject fills, so any later use of them sees null until
   * inject runs again.
   */
  @Override public void reset(T target) {
    target.lookingToMeetSpinner = null;
    target.lookingFor = null;
    target.kidsSpinner = null;
    target.zodiacSpinner = null;
    target.educationSpinner = null;
    target.buildSpinner = null;
    target.ethSpinner = null;
    target.religionSpinner = null;
    target.smokingSpinner = null;
    target.drinkingSpinner = null;
    target.accSpinner = null;
    target.incomeSpinner = null;
    target.nearMeSwitch = null;
    target.orderByMatchingSwitch = null;
  }
}
