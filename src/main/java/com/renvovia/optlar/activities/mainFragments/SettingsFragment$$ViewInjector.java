/*
 * Binds SettingsFragment's loading progress bar and error layout to their views in an inflated
 * layout, and clears both fields again on reset. ButterKnife.inject in SettingsFragment runs the
 * inject step.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.renvovia.optlar.R;

public class SettingsFragment$$ViewInjector<T extends com.renvovia.optlar.activities.mainFragments.SettingsFragment> implements ButterKnife.Injector<T> {
    /**
     * Each lookup is required, so a layout missing either id fails here instead of leaving a null
     * field. The string names the field in that failure message.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loadingSettingsProgressBar, "field 'mloadingProgressBar'");
        target.mloadingProgressBar = (ProgressBar) finder.castView(view, R.id.loadingSettingsProgressBar, "field 'mloadingProgressBar'");
        view = finder.findRequiredView(source, R.id.errorLayout, "field 'mErrorLayout'");
        target.mErrorLayout = (LinearLayout) finder.castView(view, R.id.errorLayout, "field 'mErrorLayout'");
    }

    @Override public void reset(T target) {
        target.mloadingProgressBar = null;
        target.mErrorLayout = null;
    }
}
