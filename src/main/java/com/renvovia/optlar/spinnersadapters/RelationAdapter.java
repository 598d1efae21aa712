package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Relation;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class RelationAdapter extends ArrayAdapter<Relation> {

    public RelationAdapter(Context context, int textViewResourceId, Relation[] values) {
        super(context, textViewResourceId, values);
    }
}
