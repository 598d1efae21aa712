package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.CountryNormal;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class CountryAdapter extends ArrayAdapter<CountryNormal> {

    public CountryAdapter(Context context, int textViewResourceId, CountryNormal[] values) {
        super(context, textViewResourceId, values);
    }
}
