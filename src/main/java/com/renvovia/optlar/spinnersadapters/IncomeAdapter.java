package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Income;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class IncomeAdapter extends ArrayAdapter<Income> {

    public IncomeAdapter(Context context, int textViewResourceId, Income[] values) {
        super(context, textViewResourceId, values);
    }
}
