/*
 * Declares a ListFragment subclass that adds no members of its own.
 */
package com.renvovia.optlar.activities;

import android.support.v4.app.ListFragment;

public class ReoActivity extends ListFragment {
}
