/*
 * Binds the sixteen views of the questions screen to the package-private fields of
 * QuestionsFragment, and later clears them. inject looks up each id in source through
 * ButterKnife's Finder and casts the view to the field's type. reset nulls the same fields.
 * QuestionsFragment calls ButterKnife.inject with its inflated root view, and that call reaches
 * this injector. Fields are assigned in a fixed order, so a missing or mistyped view stops the
 * binding at that field and leaves the earlier fields already set.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;

public class QuestionsFragment$$ViewInjector<T extends QuestionsFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the object the views are searched in, here the fragment's root view. Each
   * description string names its field, so ButterKnife's error for an absent id or a wrong type
   * points at that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.questionLayout, "field 'questionLayout'");
    target.questionLayout = (RelativeLayout) finder.castView(view, R.id.questionLayout, "field 'questionLayout'");
    view = finder.findRequiredView(source, R.id.errorLayout, "field 'mErrorLayout'");
    target.mErrorLayout = (LinearLayout) finder.castView(view, R.id.errorLayout, "field 'mErrorLayout'");
    view = finder.findRequiredView(source, R.id.homeProgressBar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.homeProgressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.skipBtn, "field 'skipBtn'");
    target.skipBtn = (BootstrapButton) finder.castView(view, R.id.skipBtn, "field 'skipBtn'");
    view = finder.findRequiredView(source, R.id.answerBtn, "field 'answerBtn'");
    target.answerBtn = (BootstrapButton) finder.castView(view, R.id.answerBtn, "field 'answerBtn'");
    view = finder.findRequiredView(source, R.id.impo_1, "field 'impo1Layout'");
    target.impo1Layout = (RelativeLayout) finder.castView(view, R.id.impo_1, "field 'impo1Layout'");
    view = finder.findRequiredView(source, R.id.impo_2, "field 'impo2Layout'");
    target.impo2Layout = (RelativeLayout) finder.castView(view, R.id.impo_2, "field 'impo2Layout'");
    view = finder.findRequiredView(source, R.id.impo_3, "field 'impo3Layout'");
    target.impo3Layout = (RelativeLayout) finder.castView(view, R.id.impo_3, "field 'impo3Layout'");
    view = finder.findRequiredView(source, R.id.impo_4, "field 'impo4Layout'");
    target.impo4Layout = (RelativeLayout) finder.castView(view, R.id.impo_4, "field 'impo4Layout'");
    // The four shadow views stay plain View and need no cast, since setImportance only toggles
    // their visibility.
    view = finder.findRequiredView(source, R.id.impoShadow1, "field 'impo1Shadow'");
    target.impo1Shadow = view;
    view = finder.findRequiredView(source, R.id.impoShadow2, "field 'impo2Shadow'");
    target.impo2Shadow = view;
    view = finder.findRequiredView(source, R.id.impoShadow3, "field 'impo3Shadow'");
    target.impo3Shadow = view;
    view = finder.findRequiredView(source, R.id.impoShadow4, "field 'impo4Shadow'");
    target.impo4Shadow = view;
    view = finder.findRequiredView(source, R.id.importanceText, "field 'importanceText'");
    target.importanceText = (TextView) finder.castView(view, R.id.importanceText, "field 'importanceText'");
    view = finder.findRequiredView(source, R.id.questionsStart, "field 'questionStart'");
    target.questionStart = (RelativeLayout) finder.castView(view, R.id.questionsStart, "field 'questionStart'");
    // The questionsFinish layout is bound to the field noMoreQ, the panel that scales in when the
    // server returns an empty question list.
    view = finder.findRequiredView(source, R.id.questionsFinish, "field 'noMoreQ'");
    target.noMoreQ = (RelativeLayout) finder.castView(view, R.id.questionsFinish, "field 'noMoreQ'");
  }

  /**
   * Drops every reference that inject set, so the fragment no longer holds these views. The views
   * themselves are not touched.
   */
  @Override public void reset(T target) {
    target.questionLayout = null;
    target.mErrorLayout = null;
    target.mProgressBar = null;
    target.skipBtn = null;
    target.answerBtn = null;
    target.impo1Layout = null;
    target.impo2Layout = null;
    target.impo3Layout = null;
    target.impo4Layout = null;
    target.impo1Shadow = null;
    target.impo2Shadow = null;
    target.impo3Shadow = null;
    target.impo4Shadow = null;
    target.importanceText = null;
    target.questionStart = null;
    target.noMoreQ = null;
  }
}
