package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Build;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class BuildAdapter extends ArrayAdapter<Build> {

    public BuildAdapter(Context context, int textViewResourceId, Build[] values) {
        super(context, textViewResourceId, values);
    }
}
