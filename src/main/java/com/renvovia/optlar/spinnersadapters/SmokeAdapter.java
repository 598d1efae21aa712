package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Smoke;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class SmokeAdapter extends ArrayAdapter<Smoke> {

    public SmokeAdapter(Context context, int textViewResourceId, Smoke[] values) {
        super(context, textViewResourceId, values);
    }
}
