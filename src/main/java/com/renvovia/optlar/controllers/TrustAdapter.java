/*
 * Lists the user's trusted people, one row per OpRequest, showing the upper-cased name and an
 * avatar. getView inflates a new row each call and binds the entry at that position. Taps on the
 * name and on the refuse button both go to the TrustedListFragment given at construction. remove
 * and clearData change the caller's list in place.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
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
import com.renvovia.optlar.activities.SettingsUi.TrustedListFragment;
import com.renvovia.optlar.models.OpRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class TrustAdapter extends BaseAdapter {

    String auth_token;

    TextView requestUserName, requestAge, requestLocation, requestUpdatedAt;
    ImageView genderIcon;
    ProgressBar loadingImageProgressBar;

    LinearLayout mAccpetbtn;
    LinearLayout mRefusebtn;

    private Context mContext;
    private TrustedListFragment mFrag;
    private FragmentActivity mActivity;
    /**
     * The same list object the caller passed in, shared rather than copied.
     */
    private ArrayList<OpRequest> mViews;
    private View row;

    ImageView mavatar;

    /**
     * Clears the shared list without notifying, so the caller must call notifyDataSetChanged for
     * the ListView to update.
     */
    public void clearData() {
        // clear the data
        mViews.clear();
    }


    /**
     * The fragment and the activity come in the opposite order from RequestsAdapter's constructor.
     */
    public TrustAdapter(Context context, ArrayList<OpRequest> views, TrustedListFragment trustedListFragment, FragmentActivity activity) {
        mContext = context;
        mViews = views;
        mFrag = trustedListFragment;
        mActivity = activity;
    }

    public int getCount() {
        return mViews.size();
    }

    public Object getItem(int position) {
        return mViews.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the entry and redraws; an index outside 0..size-1 makes ArrayList.remove throw.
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
     * Unlike RequestsAdapter, only the name, avatar and refuse button are bound; age, location and
     * date stay as the layout defines them.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        UserData mUserData = new UserData(mContext);
        auth_token = mUserData.getAuth();

        // A fresh trust_list_item row is built per call; convertView is not reused.
        View row = LayoutInflater.from(mContext).inflate(R.layout.trust_list_item, null);
        mavatar=(ImageView) row.findViewById(R.id.conv_user_image_view);

        requestUserName = (TextView) row.findViewById(R.id.userName);

        //Buttons
        mRefusebtn = (LinearLayout) row.findViewById(R.id.refuseBtn);


        final OpRequest request = mViews.get(position);


        requestUserName.setText(request.getName().toUpperCase());
        // "empty" means no picture and shows the bundled blank avatar; any other value is loaded
        // by Picasso with a placeholder, fitted and given rounded corners with a grey border.
        if(request.getImage().equals("empty")){
            mavatar.setImageResource(R.drawable.blank_avatar4);
        }else {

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

        // Both listeners are the fragment itself, so it receives the tapped name or button view
        // and must tell them apart by that view.
        requestUserName.setOnClickListener(mFrag);
        mRefusebtn.setOnClickListener(mFrag);

        // No action is attached to the row body itself.
        row.setOnClickListener(null);

        return row;
    }

}
