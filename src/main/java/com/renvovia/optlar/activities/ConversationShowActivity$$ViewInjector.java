/*
 * Binds five header views of the chat screen to fields of the activity, and later clears them.
 * inject looks up each id with findRequiredView, which names the field in its error when the view
 * is missing. It then casts the view to the field's declared type. reset sets the same five fields
 * back to null so the activity no longer holds the views.
 */
package com.renvovia.optlar.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.renvovia.optlar.R;

public class ConversationShowActivity$$ViewInjector<T extends ConversationShowActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profileFavBtn, "field 'profileFavBtn'");
    target.profileFavBtn = finder.castView(view, R.id.profileFavBtn, "field 'profileFavBtn'");
    view = finder.findRequiredView(source, R.id.profileFavText, "field 'profileFavText'");
    target.profileFavText = finder.castView(view, R.id.profileFavText, "field 'profileFavText'");
    view = finder.findRequiredView(source, R.id.profilegiftBtn, "field 'profilegiftBtn'");
    target.profilegiftBtn = finder.castView(view, R.id.profilegiftBtn, "field 'profilegiftBtn'");
    view = finder.findRequiredView(source, R.id.profileReportBtn, "field 'profileReportBtn'");
    target.profileReportBtn = finder.castView(view, R.id.profileReportBtn, "field 'profileReportBtn'");
    // The profileBlockBtn id fills the field named profileBlockLayout, so the id and the field
    // name differ here.
    view = finder.findRequiredView(source, R.id.profileBlockBtn, "field 'profileBlockLayout'");
    target.profileBlockLayout = finder.castView(view, R.id.profileBlockBtn, "field 'profileBlockLayout'");
  }

  @Override public void reset(T target) {
    target.profileFavBtn = null;
    target.profileFavText = null;
    target.profilegiftBtn = null;
    target.profileReportBtn = null;
    target.profileBlockLayout = null;
  }
}
