package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Kid;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class KidAdapter extends ArrayAdapter<Kid> {

    public KidAdapter(Context context, int textViewResourceId, Kid[] values) {
        super(context, textViewResourceId, values);
    }
}
