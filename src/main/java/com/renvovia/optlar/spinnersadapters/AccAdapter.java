package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Acc;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class AccAdapter extends ArrayAdapter<Acc> {

    public AccAdapter(Context context, int textViewResourceId, Acc[] values) {
        super(context, textViewResourceId, values);
    }
}
