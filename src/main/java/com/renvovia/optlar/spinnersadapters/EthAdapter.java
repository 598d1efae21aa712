package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Eth;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class EthAdapter extends ArrayAdapter<Eth> {

    public EthAdapter(Context context, int textViewResourceId, Eth[] values) {
        super(context, textViewResourceId, values);
    }
}
