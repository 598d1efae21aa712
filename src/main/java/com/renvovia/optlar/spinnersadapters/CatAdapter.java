package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Cat;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class CatAdapter extends ArrayAdapter<Cat> {

    public CatAdapter(Context context, int textViewResourceId, Cat[] values) {
        super(context, textViewResourceId, values);
    }
}
