/*
 * Builds notification list rows by switching on each Notification's type string. Fixed-text types
 * (VIP ended, coins ended, image approved, new like, coins granted, image removed) set a message
 * and either hide the avatar, load the notification's image, or show a coins icon. Gift and the
 * fallback type read profile_id, thumb_image and first_name from the sender JSON, show the
 * sender's avatar or a blank one, and open the sender's profile on click. Some rows call into the
 * hosting MainActivity, so the activity passed in must be a MainActivity.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.models.Notification;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends BaseAdapter {

    TextView conversationUserName;
    TextView conversationLastMessage;
    TextView conversationUpdatedAt;
    TextView conversationUnreadCount;
    ImageView mavatar;
    ImageView giftIcon;
    ProgressBar loadingImageProgressBar;
    FragmentActivity mActivity;
    private Context mContext;
    /**
     * The caller's list, held by reference; clearData empties this same list in place.
     */
    private ArrayList<Notification> mViews;

    public void clearData() {
        mViews.clear(); // clear items
    }

    public NotificationsAdapter(Context context, ArrayList<Notification> views, FragmentActivity activity) {
        mContext = context;
        mViews = views;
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
     * A new row is inflated every time and convertView is ignored, so each row's click listener
     * and visibilities start from the layout defaults.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notification mNoti = mViews.get(position);
        String not_type = mNoti.getN_type();
        View view = LayoutInflater.from(mContext).inflate(R.layout.notification_list_item, null);
        mavatar = (ImageView) view.findViewById(R.id.conv_user_image_view);
        conversationLastMessage = (TextView) view.findViewById(R.id.conv_message_body);
        conversationUpdatedAt = (TextView) view.findViewById(R.id.conv_updated_at_field);
        giftIcon = (ImageView) view.findViewById(R.id.giftIcon);

        JSONObject mSender = mNoti.getSender();
        String created_at = mNoti.getCreated_at_not_iso();

        // Rounded-corner, bordered transformation reused by the Approve and Vote branches when
        // loading images with Picasso.
        Transformation mtransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(7)
                .borderColor(Color.parseColor("#929292"))
                .borderWidth(3)
                .oval(false)
                .build();

        conversationUpdatedAt.setText(created_at);
        Log.d("genotype", not_type + "");
        // The type is compared with equals on the stored string, so getN_type must not return
        // null. Matching is exact and case-sensitive, so "Coins" and "Coin" are separate cases.
        if (not_type.equals("Novip")) {
            giftIcon.setVisibility(View.GONE);
            conversationLastMessage.setText("Your vip period finished , you can have a new vip period with your coins .Click here for more info");
            mavatar.setVisibility(View.GONE);
            // The click casts the activity to MainActivity and passes a fixed index to its
            // selectItem; the Nocoins branch does the same with another index.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((MainActivity) mActivity).selectItem(10);
                }
            });
        } else if (not_type.equals("Nocoins")) {
            giftIcon.setVisibility(View.GONE);
            conversationLastMessage.setText("Your coins is finished ,you can't contact any new members , increase your coins by invite your friends . click here for more info");
            mavatar.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((MainActivity) mActivity).selectItem(9);
                }
            });
        } else if (not_type.equals("Approve")) {
            giftIcon.setVisibility(View.GONE);
            conversationLastMessage.setText("Your image has been approved");
            // Approve and Vote both show the notification's own image, with a placeholder while
            // Picasso loads it.
            Picasso.with(mContext).load(mNoti.getImage_url())
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .transform(mtransformation)
                    .into(mavatar);
        } else if (not_type.equals("Vote")) {
            giftIcon.setVisibility(View.GONE);
            conversationLastMessage.setText("Your image is gaining new like ,vola");
            Picasso.with(mContext).load(mNoti.getImage_url())
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .transform(mtransformation)
                    .into(mavatar);
        } else if (not_type.equals("Coins")) {
            giftIcon.setVisibility(View.GONE);
            String tec = "Congratulations you got <b>5</b> coins after your successful registration ,you can contact members with these coins ";
            // Html.fromHtml renders the bold tags, so the number appears in bold.
            conversationLastMessage.setText(Html.fromHtml(tec));
            mavatar.setImageResource(R.drawable.small_coins);
        } else if (not_type.equals("Coin")) {
            giftIcon.setVisibility(View.GONE);
            String tec = "One Coin added to your balance as new member voted for your image ,Congratulations";
            conversationLastMessage.setText(Html.fromHtml(tec));
            mavatar.setImageResource(R.drawable.small_coins);
        } else if (not_type.equals("Removal")) {
            giftIcon.setVisibility(View.GONE);
            conversationLastMessage.setText("One of your images was deleted ,all uploaded images are reviewed by our moderators before approving them  ");
            mavatar.setVisibility(View.GONE);
        } else if (not_type.equals("Gift")) {
            // Gift notifications read the sender's profile id, thumbnail and first name from the
            // sender JSON object.
            String name = null;
            int pro_id = 0;
            // pro_id stays 0 when profile_id is null or cannot be read as an int; 0 later turns
            // the click into a no-op.
            if (!mSender.isNull("profile_id")) {
                try {
                    pro_id = mSender.getInt("profile_id");
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }
            String avatar = null;
            try {
                // A null thumbnail is replaced by the marker "empty", which later selects the
                // built-in blank avatar instead of a Picasso load.
                if (mSender.isNull("thumb_image")) {
                    avatar = "empty";
                } else {
                    avatar = mSender.getString("thumb_image");
                }
                // The first name is upper-cased, e.g. "sara" becomes "SARA". If reading it throws,
                // name stays null and the text concatenation prints "null".
                name = mSender.getString("first_name").toUpperCase();
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            String tec = "<b>" + name + "</b> sent you a gift ";
            conversationLastMessage.setText(Html.fromHtml(tec));

            if (avatar.equals("empty")) {
                mavatar.setImageResource(R.drawable.blank_avatar4);
            } else {
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(7)
                        .borderColor(Color.parseColor("#929292"))
                        .borderWidth(3)
                        .oval(false)
                        .build();
                Picasso.with(mContext).load(avatar)
                        .placeholder(R.drawable.image_bg)
                        .fit()
                        .transform(transformation)
                        .into(mavatar);
            }
            // The gift name is lower-cased and looked up as a drawable by name, e.g. "Rose" is
            // looked up as "rose".
            int RessourceId = getDrawable(mNoti.getGift_name().toLowerCase());
            giftIcon.setImageResource(RessourceId);
            final int finalPro_id = pro_id;
            final String finalName = name;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The profile screen opens only when a real profile id was read; the id and
                    // display name are passed as extras.
                    if (finalPro_id != 0) {
                        Intent goToProfileIntent = new Intent(mActivity, ProfileShowActivity.class);
                        goToProfileIntent.putExtra("profile_id", finalPro_id);
                        goToProfileIntent.putExtra("profile_name", finalName);
                        mActivity.startActivity(goToProfileIntent);
                    }
                }
            });
        } else {
            // Any type not matched above is shown as an accepted trust request, with the same
            // sender parsing as the Gift branch but no gift icon.
            giftIcon.setVisibility(View.GONE);
            String name = null;
            int pro_id = 0;
            if (!mSender.isNull("profile_id")) {
                try {
                    pro_id = mSender.getInt("profile_id");
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }
            String avatar = null;
            try {
                if (mSender.isNull("thumb_image")) {
                    avatar = "empty";
                } else {
                    avatar = mSender.getString("thumb_image");
                }
                name = mSender.getString("first_name").toUpperCase();
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            String tec = "<b>" + name + "</b> accepted your trust request";
            conversationLastMessage.setText(Html.fromHtml(tec));

            if (avatar.equals("empty")) {
                mavatar.setImageResource(R.drawable.blank_avatar4);
            } else {
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(7)
                        .borderColor(Color.parseColor("#929292"))
                        .borderWidth(3)
                        .oval(false)
                        .build();
                Picasso.with(mContext).load(avatar)
                        .placeholder(R.drawable.image_bg)
                        .fit()
                        .transform(transformation)
                        .into(mavatar);
            }
            final int finalPro_id = pro_id;
            final String finalName = name;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (finalPro_id != 0) {
                        Intent goToProfileIntent = new Intent(mActivity, ProfileShowActivity.class);
                        goToProfileIntent.putExtra("profile_id", finalPro_id);
                        goToProfileIntent.putExtra("profile_name", finalName);
                        mActivity.startActivity(goToProfileIntent);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Resolves a drawable resource id from its name. Resources.getIdentifier returns 0 when no
     * drawable has that name. Both asserts throw if the context or the name is null.
     */
    private int getDrawable(String name) {
        Assert.assertNotNull(mContext);
        Assert.assertNotNull(name);
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }
}
