/*
 * Binds the layout's nearMeSwitch into the fragment's field when inject runs, failing through the
 * finder if that view is absent, and sets the field back to null on reset.
 */
package com.renvovia.optlar.activities.editProfileFragments;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.renvovia.optlar.R;

public class EditDetailsFragment$$ViewInjector<T extends EditDetailsFragment> implements ButterKnife.Injector<T>{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what the finder puts in its error when no view with this id exists
    // in the source.
    view = finder.findRequiredView(source, R.id.nearMeSwitch, "field 'nearMeSwitch'");
    target.nearMeSwitch = finder.castView(view, R.id.nearMeSwitch, "field 'nearMeSwitch'");
  }

  @Override public void reset(T target) {
    target.nearMeSwitch = null;
  }
}
