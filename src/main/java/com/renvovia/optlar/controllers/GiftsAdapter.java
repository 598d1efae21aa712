/*
 * Displays gift icons in a list, looking up each icon as a drawable resource whose name is the
 * gift name in lower case, and showing a check mark on gifts selected to send.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.Gift;

import java.util.ArrayList;

import junit.framework.Assert;

public class GiftsAdapter extends BaseAdapter {

    private ArrayList<Gift> mGifts;
    private FontAwesomeText checkText;
    private RoundedImageView mImageView;
    private Context mContext;

    public GiftsAdapter(Context context, ArrayList<Gift> gifts) {
        mContext = context;
        mGifts = gifts;
    }

    @Override
    public int getCount() {
        return mGifts.size();
    }

    @Override
    public Object getItem(int position) {
        return mGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call, so the check icon starts in its layout state and
        // only needs to be made visible for selected gifts.
        View view = LayoutInflater.from(mContext).inflate(R.layout.gifts_list_item, null);

        // now we make our references accessible in memory
        mImageView = (RoundedImageView) view.findViewById(R.id.imageView1);
         checkText = (FontAwesomeText) view.findViewById(R.id.checkText);


        Gift gift = mGifts.get(position);
        // A gift named "Rose" looks up the drawable named "rose"; the resource name must match the
        // lower-cased gift name.
        int iconId = getDrawable(gift.getName().toLowerCase());

        mImageView.setImageResource(iconId);

        if(gift.isSelectedToSend()){
            checkText.setVisibility(View.VISIBLE);
        }

        return view;

    }

    /**
     * getIdentifier returns 0 when no drawable has that name; both assertions fail immediately on
     * a null context or name.
     */
    private int getDrawable(String gift_name) {
        Assert.assertNotNull(mContext);
        Assert.assertNotNull(gift_name);
        return mContext.getResources().getIdentifier(gift_name,
                "drawable", mContext.getPackageName());
    }
}
