/*
 * Binds the eight annotated view fields of a StepActivity to views in its layout. inject looks up
 * each id in source through the finder, which fails with the quoted field description when the
 * view is absent, then casts the view to the field's type and stores it on the target. reset sets
 * the same eight fields back to null. StepActivity calls ButterKnife.inject(this) in onCreate
 * after setContentView, so every id must exist in that layout by then.
 */
package com.renvovia.optlar.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;

public class StepActivity$$ViewInjector<T extends com.renvovia.optlar.activities.StepActivity> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls does the lookup first and the cast second, so a missing id and a wrong
   * widget type are reported separately. The id noNearMeRadio fills the field notNearMeRadio, so
   * the two names differ.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radioGenderMale, "field 'radioGenderMale'");
    target.radioGenderMale = finder.<RadioButton>castView(view, R.id.radioGenderMale, "field 'radioGenderMale'");
    view = finder.findRequiredView(source, R.id.radioGenderFemale, "field 'radioGenderFemale'");
    target.radioGenderFemale = finder.<RadioButton>castView(view, R.id.radioGenderFemale, "field 'radioGenderFemale'");
    view = finder.findRequiredView(source, R.id.guyRadio, "field 'guyRadio'");
    target.guyRadio = finder.<RadioButton>castView(view, R.id.guyRadio, "field 'guyRadio'");
    view = finder.findRequiredView(source, R.id.girlRadio, "field 'girlRadio'");
    target.girlRadio = finder.<RadioButton>castView(view, R.id.girlRadio, "field 'girlRadio'");
    view = finder.findRequiredView(source, R.id.nearMeRadio, "field 'nearMeRadio'");
    target.nearMeRadio = finder.<RadioButton>castView(view, R.id.nearMeRadio, "field 'nearMeRadio'");
    view = finder.findRequiredView(source, R.id.noNearMeRadio, "field 'notNearMeRadio'");
    target.notNearMeRadio = finder.<RadioButton>castView(view, R.id.noNearMeRadio, "field 'notNearMeRadio'");
    view = finder.findRequiredView(source, R.id.wantFind, "field 'wantFindText'");
    target.wantFindText = finder.<EditText>castView(view, R.id.wantFind, "field 'wantFindText'");
    view = finder.findRequiredView(source, R.id.finalBtn, "field 'finalBtn'");
    target.finalBtn = finder.<BootstrapButton>castView(view, R.id.finalBtn, "field 'finalBtn'");
  }

  /**
   * Clears exactly the fields inject set, so the target drops its references to those eight views.
   */
  @Override public void reset(T target) {
    target.radioGenderMale = null;
    target.radioGenderFemale = null;
    target.guyRadio = null;
    target.girlRadio = null;
    target.nearMeRadio = null;
    target.notNearMeRadio = null;
    target.wantFindText = null;
    target.finalBtn = null;
  }
}
