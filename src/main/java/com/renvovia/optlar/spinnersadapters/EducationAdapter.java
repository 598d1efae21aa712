package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Education;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class EducationAdapter extends ArrayAdapter<Education> {

    public EducationAdapter(Context context, int textViewResourceId, Education[] values) {
        super(context, textViewResourceId, values);
    }
}
