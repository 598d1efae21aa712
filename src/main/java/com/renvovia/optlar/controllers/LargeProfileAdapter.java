/*
 * Renders member profile rows for the people tabs. Each row shows a capitalised user name,
 * optional location, age, gender icon and "looking for" text, plus a match percentage whose badge
 * colour depends on score bands. The thumbnail is loaded by whichever members fragment was passed
 * in, and tapping a row opens ProfileShowActivity with the profile's id and name. clearData
 * empties the list shared with the caller, who must then notify the adapter.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.activities.peopleTabsFragments.AllMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.NewMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.OnlineMembersFragment;
import com.renvovia.optlar.models.LargeProfile;

import java.util.ArrayList;

public class LargeProfileAdapter extends BaseAdapter {

    /**
     * Row widget fields are overwritten on each getView call and only refer to the most recently
     * built row.
     */
    ImageView profileImage;
    TextView profileUserName;
    TextView profileMatchCount;
    TextView profileLocation;
    TextView profileAge;
    ImageView profileGender;
    TextView profileLookingFor;
    ProgressBar mProgressBar;
    int matching_int;


    private Context mContext;
    private FragmentActivity mActivity;

    /**
     * Normally only one of these is non-null; each non-null one is asked to load the row's
     * thumbnail.
     */
    AllMembersFragment mAllMembersFragment = null;
    NewMembersFragment mNewMembersFragment = null;
    OnlineMembersFragment mOnlineMembersFragment = null;

    private ArrayList<LargeProfile> mProfiles;

    public LargeProfileAdapter(Context context, ArrayList<LargeProfile> profiles, FragmentActivity activity, AllMembersFragment allM, NewMembersFragment newM, OnlineMembersFragment onlineM) {
        mContext = context;
        mProfiles = profiles;
        mActivity = activity;
        mAllMembersFragment = allM;
        mNewMembersFragment = newM;
        mOnlineMembersFragment = onlineM;

    }

    public void clearData() {
        // clear the data
        mProfiles.clear();
    }

    @Override
    public int getCount() {
        return mProfiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mProfiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.large_profile_list_item, null);

        // now we make our references accessible in memory
        profileUserName = (TextView) view.findViewById(R.id.conv_user_name_field);
        profileImage = (ImageView) view.findViewById(R.id.conv_user_image_view);
        profileLocation = (TextView) view.findViewById(R.id.conv_message_body);
        profileMatchCount = (TextView) view.findViewById(R.id.unread_conv_count_field);
        profileAge = (TextView) view.findViewById(R.id.profileAgeField);
        profileGender = (ImageView) view.findViewById(R.id.profileGenderImage);
        profileLookingFor = (TextView) view.findViewById(R.id.profileLookingForField);
        mProgressBar = (ProgressBar) view.findViewById(R.id.smallProgressBar);


        final LargeProfile profile = mProfiles.get(position);
        // For example "anna" shows as "Anna"; an empty user name throws at substring(0, 1).
        String cap_name =  profile.getUserName().substring(0, 1).toUpperCase() + profile.getUserName().substring(1);
        profileUserName.setText(cap_name);
        // "empty" marks a missing location, and the field is then hidden but keeps its space.
        if(profile.getLocation().equals("empty")){
            profileLocation.setVisibility(View.INVISIBLE);
        } else {
            profileLocation.setText(profile.getLocation());
        }

        profileMatchCount.setText(profile.getMatchCount());
        // The match count is a numeric string; a non-number throws NumberFormatException here.
        // Bands: 95 gives above_90, 75 gives above_60, 55 gives above_50, 40 gives under_50.
        matching_int = Integer.parseInt(profile.getMatchCount());
        if(matching_int >= 90) {
            profileMatchCount.setBackgroundResource(R.drawable.above_90);
        } else if(matching_int >= 60) {
            profileMatchCount.setBackgroundResource(R.drawable.above_60);
        } else if(matching_int >= 50) {
            profileMatchCount.setBackgroundResource(R.drawable.above_50);
        } else {
            profileMatchCount.setBackgroundResource(R.drawable.under_50);
        }

        // Only "female" changes the icon. Other values keep the layout's default image.
        if(profile.getGender().equals("female")){
            profileGender.setImageResource(R.drawable.ic_female);
        }


        // With more than one fragment set, each would load into the same image view.
        if(mAllMembersFragment != null) {
            mAllMembersFragment.update_image_profiles(profileImage,profile.getSmallImage(), mProgressBar);
        }
        if(mNewMembersFragment != null) {
            mNewMembersFragment.update_image_profiles(profileImage,profile.getSmallImage(), mProgressBar);
        }
        if(mOnlineMembersFragment != null) {
            mOnlineMembersFragment.update_image_profiles(profileImage,profile.getSmallImage(), mProgressBar);
        }

        // Only "girl" and "guy" produce text; any other value hides the field.
        if(profile.getLookingFor().equals("girl")){
            profileLookingFor.setText("looking for a girl");
        } else if(profile.getLookingFor().equals("guy")){
            profileLookingFor.setText("looking for a guy");
        } else {
            profileLookingFor.setVisibility(View.INVISIBLE);
        }

        // The age is turned into a String so setText does not treat the int as a resource id.
        profileAge.setText(profile.getAge() + "");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProfileShowActivity.class);
                // The profile screen receives the id and name as extras under "profile_id" and
                // "profile_name".
                intent.putExtra("profile_id", profile.getId());
                intent.putExtra("profile_name", profile.getUserName());
                mActivity.startActivity(intent);
            }
        });

        return view;

    }


}
