package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Drink;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class DrinkAdapter extends ArrayAdapter<Drink> {

    public DrinkAdapter(Context context, int textViewResourceId, Drink[] values) {
        super(context, textViewResourceId, values);
    }
}
