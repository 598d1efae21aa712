package com.renvovia.optlar.spinnersadapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renvovia.optlar.spinnercaless.CityNormal;

import java.util.ArrayList;

/**
 * Shows each city's name (its toString) in the given row layout, whose root is a TextView. The list
 * is held, not copied.
 */
public class CityAdapter extends ArrayAdapter<CityNormal> {

    public CityAdapter(Context context, int textViewResourceId, ArrayList<CityNormal> values) {
        super(context, textViewResourceId, values);
    }
}
