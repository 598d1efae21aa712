package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Religion;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class ReligionAdapter extends ArrayAdapter<Religion> {

    public ReligionAdapter(Context context, int textViewResourceId, Religion[] values) {
        super(context, textViewResourceId, values);
    }
}
