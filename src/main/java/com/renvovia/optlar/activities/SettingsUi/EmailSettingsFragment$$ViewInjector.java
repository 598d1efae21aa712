/*
 * Binds the emailVisitSwitch view to the fragment's emailVisitsSwitch field, and clears that field
 * on reset.
 */
package com.renvovia.optlar.activities.SettingsUi;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.renvovia.optlar.R;

public class EmailSettingsFragment$$ViewInjector<T extends com.renvovia.optlar.activities.SettingsUi.EmailSettingsFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Looks up the required view, then casts it to Switch; the quoted text names the field in
        // any failure message.
        view = finder.findRequiredView(source, R.id.emailVisitSwitch, "field 'emailVisitsSwitch'");
        target.emailVisitsSwitch = (Switch) finder.castView(view, R.id.emailVisitSwitch, "field 'emailVisitsSwitch'");
    }

    @Override
    public void reset(T target) {
        target.emailVisitsSwitch = null;
    }
}
