package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.Dog;

/**
 * Shows each entry's label (its toString) in the given row layout, whose root is a TextView.
 */
public class DogAdapter extends ArrayAdapter<Dog> {

    public DogAdapter(Context context, int textViewResourceId, Dog[] values) {
        super(context, textViewResourceId, values);
    }
}
