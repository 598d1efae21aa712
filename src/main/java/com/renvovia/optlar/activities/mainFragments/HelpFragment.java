/*
 * Shows the help screen; tapping its settingHelpLinear4 row asks the hosting MainActivity to
 * select item 11.
 */
package com.renvovia.optlar.activities.mainFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;

public class HelpFragment extends Fragment {


    RelativeLayout settingHelpLinear;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.help_fragment, container, false);
        settingHelpLinear = (RelativeLayout) rootView.findViewById(R.id.settingHelpLinear4);
        // The cast means a tap works only when this fragment is hosted by MainActivity; any other
        // host throws ClassCastException here.
        settingHelpLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectItem(11);
            }
        });

        return rootView;
    }
}
