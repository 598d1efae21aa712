/*
 * Builds the list of profile views, one row per LmView, showing "NAME viewed your profile via ..."
 * with the viewer's avatar and the time of the view. The viewer's name, thumbnail and profile id
 * are read from the JSONObject in each LmView. Tapping a row opens ProfileShowActivity for that
 * viewer.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.models.LmView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is built from one LmView, whose viewer JSON supplies every user-facing field except the
 * "via" text and the time.
 */
public class ViewsAdapter extends BaseAdapter {

    TextView conversationUserName, conversationLastMessage, conversationUpdatedAt;
    TextView conversationUnreadCount;
    ProgressBar loadingImageProgressBar;

    FragmentActivity mActivity;
    private Context mContext;
    /**
     * Holds the caller's list object directly, so clearData empties the caller's list as well.
     */
    private ArrayList<LmView> mViews;

    ImageView mavatar;

    /**
     * Clears without notifying, so the caller must call notifyDataSetChanged afterwards.
     */
    public void clearData() {
        // clear the data
        mViews.clear();
    }

    public ViewsAdapter(Context context, ArrayList<LmView> views, FragmentActivity act) {
        mContext = context;
        mViews = views;
        mActivity = act;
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
     * A new view_list_item row is inflated on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = LayoutInflater.from(mContext).inflate(R.layout.view_list_item, null);
        mavatar=(ImageView) row.findViewById(R.id.conv_user_image_view);

        conversationLastMessage = (TextView) row.findViewById(R.id.conv_message_body);
        conversationUpdatedAt = (TextView) row.findViewById(R.id.conv_updated_at_field);

        final LmView view = mViews.get(position);
        // Kept final so the click listener can read profile_id and first_name later.
        final JSONObject viewer = view.getViewer();

        // Read the viewer's name and avatar
        String name = null;
        // "empty" is the same no-image marker used by the other adapters and selects the blank
        // avatar below.
        String avatar = null;
        try {
            // isNull is true for a missing key or a JSON null, and both lead to the "empty"
            // marker.
            if(viewer.isNull("thumb_image")){
                avatar = "empty";
            }else{
                avatar = viewer.getString("thumb_image");
            }
            // The name is upper-cased for display only; the click handler passes the original
            // first_name.
            name = view.getViewer().getString("first_name").toUpperCase();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, name "ANNA" and via "search" give "<b>ANNA</b> viewed your profile via
        // search". The two spaces become one, because fromHtml collapses whitespace.
        String theMessage = "<b>" + name + "</b> viewed your profile via " + " " + view.getVia();
        conversationLastMessage.setText(Html.fromHtml(theMessage));

        // A real URL is loaded by Picasso with a placeholder, fitted to the view and given 7dp
        // rounded corners with a grey border.
        if(avatar.equals("empty")){
            mavatar.setImageResource(R.drawable.blank_avatar4);
        }else{
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(7)
                    .borderColor(Color.parseColor("#929292"))
                    .borderWidth(3)
                    .oval(false)
                    .build();

            Picasso.with(mContext)
                    .load(avatar)
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .transform(transformation)
                    .into(mavatar);
        }


        conversationUpdatedAt.setText(view.getCreatedAt());

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If profile_id or first_name can't be read, the stack trace is printed and no
                // screen is opened.
                try {
                    Intent goToProfileIntent = new Intent(mActivity, ProfileShowActivity.class);
                    // profile_id is read as an int and passed under the same key as in
                    // RequestsAdapter, so ProfileShowActivity gets both lists' taps in one form.
                    goToProfileIntent.putExtra("profile_id", viewer.getInt("profile_id"));
                    goToProfileIntent.putExtra("profile_name", viewer.getString("first_name"));
                    mActivity.startActivity(goToProfileIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        return row;
    }

}
