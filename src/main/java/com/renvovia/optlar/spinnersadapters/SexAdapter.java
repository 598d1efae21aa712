package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Sex;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class SexAdapter extends ArrayAdapter<Sex> {

    public SexAdapter(Context context, int textViewResourceId, Sex[] values) {
        super(context, textViewResourceId, values);
    }
}
