package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Job;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class JobAdapter extends ArrayAdapter<Job> {

    public JobAdapter(Context context, int textViewResourceId, Job[] values) {
        super(context, textViewResourceId, values);
    }
}
