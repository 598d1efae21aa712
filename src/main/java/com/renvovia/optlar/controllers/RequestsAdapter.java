/*
 * Fills each row of a list of pending requests from OpRequest objects, showing name, age,
 * location, creation time, gender icon and avatar. getView builds a new row for every call, binds
 * the request at that position, and wires avatar and name taps to open ProfileShowActivity. Accept
 * and refuse taps go to the owning RequestsFragment, which acts as the click listener. The backing
 * list is the caller's own ArrayList, so remove and clearData change it in place.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.activities.mainFragments.RequestsFragment;
import com.renvovia.optlar.models.OpRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class RequestsAdapter extends BaseAdapter {

    String auth_token;
    ImageView genderIcon;
    TextView requestUserName, requestAge, requestLocation, requestUpdatedAt;
    ProgressBar loadingImageProgressBar;

    LinearLayout mAccpetbtn;
    LinearLayout mRefusebtn;

    private Context mContext;
    private FragmentActivity mActivity;
    private RequestsFragment mFrag;
    /**
     * Same object the constructor received, not a copy, so changes made here or by the caller are
     * seen on both sides.
     */
    private ArrayList<OpRequest> mViews;
    private View row;

    ImageView mavatar;

    /**
     * Empties the list without calling notifyDataSetChanged, so the caller must notify before the
     * list redraws.
     */
    public void clearData() {
        // clear the data
        mViews.clear();
    }


    public RequestsAdapter(Context context, ArrayList<OpRequest> views, FragmentActivity activity, RequestsFragment requestsFragment) {
        mContext = context;
        mViews = views;
        mActivity= activity;
        mFrag = requestsFragment;
    }

    public int getCount() {
        return mViews.size();
    }

    public Object getItem(int position) {
        return mViews.get(position);
    }

    /**
     * Returns the position as the id, so after remove shifts rows the same request gets a
     * different id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position must be within 0..size-1 or ArrayList.remove throws; notifyDataSetChanged then
     * makes the ListView call getView again for the shorter list.
     */
    public void remove(int position){
        mViews.remove(position);
        notifyDataSetChanged();
    }

    private void animate_row(View row, final int position){
        new SlideOutAnimation(row)
                .setDirection(1)
                .setDuration(500)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                }).animate();
    }

    /**
     * A fresh row is inflated on every call instead of reusing convertView, so the widget fields
     * always point at the most recently built row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        UserData mUserData = new UserData(mContext);
        auth_token = mUserData.getAuth();

        View row = LayoutInflater.from(mContext).inflate(R.layout.request_list_item, null);
        mavatar=(ImageView) row.findViewById(R.id.conv_user_image_view);

        requestUserName = (TextView) row.findViewById(R.id.userName);
        requestUpdatedAt = (TextView) row.findViewById(R.id.conv_updated_at_field);

        requestLocation = (TextView) row.findViewById(R.id.userLocation);
        requestAge =  (TextView) row.findViewById(R.id.userAge);
        genderIcon =  (ImageView) row.findViewById(R.id.genderImageView);

        //Buttons
        mAccpetbtn = (LinearLayout) row.findViewById(R.id.acceptBtn);
        mRefusebtn = (LinearLayout) row.findViewById(R.id.refuseBtn);



        final OpRequest request = mViews.get(position);

        // Only "female" changes the icon; any other value keeps the gender image defined in the
        // layout.
        if(request.getGender().equals("female")){
            genderIcon.setImageResource(R.drawable.ic_female);
        }

        // Concatenating with an empty string turns the numeric age into text, e.g. 27 becomes
        // "27".
        requestAge.setText(""+request.getAge());

        // "empty" is the marker for no location and is shown as a blank field.
        if(request.getLocation().toString().equals("empty")){
            requestLocation.setText("");
        }else{
            requestLocation.setText(request.getLocation());
        }

        requestUpdatedAt.setText(request.getCreated_at());
        requestUserName.setText(request.getName().toUpperCase());
        // An image value of "empty" means no avatar, so the bundled blank avatar is shown and no
        // request is sent to Picasso.
        if(request.getImage().equals("empty")){
            mavatar.setImageResource(R.drawable.blank_avatar4);
        }else {

            // Rounded rectangle, not an oval, with 7dp corners and a grey border, applied after
            // fit() scales the image to the view.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(7)
                    .borderColor(Color.parseColor("#929292"))
                    .borderWidth(3)
                    .oval(false)
                    .build();

            Picasso.with(mContext)
                    .load(request.getImage())
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .transform(transformation)
                    .into(mavatar);

        }
        // The avatar and the name each open the same profile screen, passing the profile id and
        // the display name as extras.
        mavatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToProfileIntent = new Intent(mActivity, ProfileShowActivity.class);
                goToProfileIntent.putExtra("profile_id", request.getProfile_id());
                goToProfileIntent.putExtra("profile_name", request.getName());
                mActivity.startActivity(goToProfileIntent);
            }
        });

        requestUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToProfileIntent = new Intent(mActivity, ProfileShowActivity.class);
                goToProfileIntent.putExtra("profile_id", request.getProfile_id());
                goToProfileIntent.putExtra("profile_name", request.getName());
                mActivity.startActivity(goToProfileIntent);
            }
        });

        // An empty listener makes the row clickable, so taps on the row body are handled here and
        // do nothing.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        // The fragment receives the tapped button view itself; no position or request is attached
        // to the button here.
        mRefusebtn.setOnClickListener(mFrag);
        mAccpetbtn.setOnClickListener(mFrag);


        return row;
    }

}
