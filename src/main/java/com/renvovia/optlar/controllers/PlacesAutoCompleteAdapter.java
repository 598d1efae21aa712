/*
 * Fills an auto-complete dropdown with place names found by geocoding the typed text. Filtering
 * runs performFiltering on the filter's worker thread, which calls autocomplete and builds the
 * results. publishResults then runs on the UI thread and swaps that list into resultList. getCount
 * and getItem read resultList instead of the ArrayAdapter's own storage.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Suggests places for an AutoCompleteTextView: the filter asks the device's geocoder for the typed
 * text and keeps "city, country" names in resultList.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Replaced as a whole by each non-empty result. Items added through the base ArrayAdapter
     * methods are never shown, because getCount and getItem only read this list.
     */
    public ArrayList<String> resultList = new ArrayList<String>();
    private Context mContext;

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, so publishResults takes its invalidate
                // branch.
                if (constraint != null) {
                    ArrayList<String> places = autocomplete(constraint.toString());
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or null lookup keeps the previous resultList and only tells the view
                // its data is invalid.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> places = new ArrayList<String>();
        try {
            // A blocking geocoder call asking for at most 5 matches. It runs inside
            // performFiltering, so it stays off the UI thread.
            List<Address> addresses = new Geocoder(mContext).getFromLocationName(input, 5);
            for (Address address : addresses) {
                // Addresses without a locality are dropped, so 5 matches can yield fewer names.
                // For example, locality "Lyon" in country "France" becomes "Lyon, France".
                if (address.getLocality() != null) {
                    places.add(address.getLocality() + ", " + address.getCountryName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}
