/*
 * Builds the home screen's member cards from SmallProfile objects. Each card shows a capitalised
 * name, image count, location, age and a match percentage whose text colour depends on the value.
 * The crown and online label are hidden according to VIP and online status. Image loading is
 * delegated to the HomeFragment supplied at construction. Tapping a card opens ProfileShowActivity
 * for that profile.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.renvovia.optlar.activities.mainFragments.HomeFragment;
import com.renvovia.optlar.models.SmallProfile;

import java.util.ArrayList;

public class ProfilesAdpater extends BaseAdapter {
    TextView profileUserName;
    TextView profileOnline;
    ImageView crown_image;
    TextView profileImagesCount;
    TextView ageText;
    TextView locationText;
    TextView matchText;
    ImageView profileImage;
    private Context mContext;
    private ArrayList<SmallProfile> mProfiles;
    private ProgressBar smallImageProgressBar;
    private HomeFragment mFrag;
    private FragmentActivity mActivity;

    /**
     * The HomeFragment is kept so getView can hand image loading to it; the activity is used to
     * start the profile screen.
     */
    public ProfilesAdpater(Context context, ArrayList<SmallProfile> profiles, FragmentActivity activity, HomeFragment homeFragment, String from) {
        mContext = context;
        mProfiles = profiles;
        mActivity = activity;
        mFrag = homeFragment;
    }

    public int getCount() {
        return mProfiles.size();
    }

    public Object getItem(int position) {
        return mProfiles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new card is inflated on every call and convertView is ignored, so the visibility
        // changes below always start from the layout defaults.
        view = LayoutInflater.from(mContext).inflate(R.layout.homeprofileslist, null);
        profileUserName = (TextView) view.findViewById(R.id.textView1);
        crown_image = (ImageView) view.findViewById(R.id.crown_image);
        profileImage = (ImageView) view.findViewById(R.id.imageView1);
        profileOnline = (TextView) view.findViewById(R.id.onlineLabel);
        profileImagesCount = (TextView) view.findViewById(R.id.imagesCount);
        smallImageProgressBar = (ProgressBar) view.findViewById(R.id.imageLoadingProgressBar);
        ageText = (TextView) view.findViewById(R.id.ageText);
        locationText = (TextView) view.findViewById(R.id.locationText);
        matchText = (TextView) view.findViewById(R.id.matchText);
        final SmallProfile profile = mProfiles.get(position);
        // Capitalises the first letter only, e.g. "maria" becomes "Maria". This needs a non-empty
        // user name, because substring(0, 1) throws on an empty string.
        String cap_name = profile.getUserName().substring(0, 1).toUpperCase() + profile.getUserName().substring(1);
        profileUserName.setText(cap_name);
        profileImagesCount.setText(profile.getImagesCount() + "");
        locationText.setText(profile.getLocation());
        ageText.setText(profile.getAge() + "");
        matchText.setText(profile.getMatchCount() + "%");
        // Colour bands are chosen top-down: 90 and above, 60–89, 50–59, and everything lower. For
        // example, 75 fails the first test and matches >= 60.
        int matching_int = profile.getMatchCount();
        if (matching_int >= 90) {
            matchText.setTextColor(Color.parseColor("#00AC77"));
        } else if (matching_int >= 60) {
            matchText.setTextColor(Color.parseColor("#83B282"));
        } else if (matching_int >= 50) {
            matchText.setTextColor(Color.parseColor("#E48331"));
        } else {
            matchText.setTextColor(Color.parseColor("#ED3153"));
        }
        // The crown is visible by default and is removed only for non-VIP profiles.
        if (!profile.getVip()) {
            crown_image.setVisibility(View.GONE);
        }
        // Online members keep the label with its text cleared. Offline members get INVISIBLE
        // rather than GONE, so the label's space stays reserved.
        if (profile.isOnline()) {
            profileOnline.setText("");
        } else {
            profileOnline.setVisibility(View.INVISIBLE);
        }
        // The fragment gets the image view, the small image reference and this card's progress
        // bar, and handles the loading itself.
        mFrag.update_image(profileImage, profile.getSmallImage(), smallImageProgressBar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(mActivity, ProfileShowActivity.class);
                // The profile id and raw (uncapitalised) user name are passed as extras to the
                // profile screen.
                intent.putExtra("profile_id", profile.getId());
                intent.putExtra("profile_name", profile.getUserName());
                mActivity.startActivity(intent);
            }
        });
        return view;
    }
    public static class ViewHolder {

    }
}
