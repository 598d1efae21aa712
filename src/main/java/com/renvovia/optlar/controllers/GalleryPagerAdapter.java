/*
 * Supplies ViewPager pages for a set of images. Each page shows the image, loaded through the
 * owning ImageShowActivity, with its album title. Owners get a delete control that calls back to
 * the activity with the page position. Other users get a vote label that the activity wires up
 * through update_votes. Pages are inflated on demand and removed from the container when the pager
 * discards them.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ImageShowActivity;
import com.renvovia.optlar.models.Image;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter{

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The per-page widget fields are reassigned in each instantiateItem call, so they only hold
     * the latest page's views; the click listener captures position rather than these fields.
     */
    private ImageView imageView;
    private LinearLayout deleteLayout;
    private TextView mImageAlbumTitle;
    private ProgressBar mProgressBar;
    private ArrayList<Image> mImages;
    private Image image;
    private TextView mVoteMeText;
    private ImageShowActivity mActivity;
    private TextView mImageIndex;
    private TextView mVotesCount;

    public GalleryPagerAdapter(ImageShowActivity imageShowActivity, ArrayList<Image> images, Context context){
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImages = images;
        mActivity = imageShowActivity;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast assumes the pager_item layout's root is a RelativeLayout, as instantiateItem
        // returns that root as the page key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container by hand further down,
        // after it is filled in.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        image = mImages.get(position);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.largeImageProgressBar);
        mImageAlbumTitle = (TextView) itemView.findViewById(R.id.imageAlbumTitle);
        mVoteMeText = (TextView) itemView.findViewById(R.id.voteMe);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.deleteImageLayout);

        // A voter sees a red "Remove your vote" label; other users keep the layout's default label
        // text.
        if(image.isVoter()){
            mVoteMeText.setText("Remove your vote");
            mVoteMeText.setTextColor(Color.parseColor("#BC2525"));
        }

        // The owner sees delete instead of vote, and the delete layout is raised above overlapping
        // views so it receives the touch.
        if(image.isOwner()){
            mVoteMeText.setVisibility(View.INVISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.del_image(position);
                }
            });
            deleteLayout.bringToFront();
        } else {
            mVoteMeText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.INVISIBLE);
            //ACTIONS
            mVoteMeText.bringToFront();
            // The activity sets up the vote label's text and behaviour for this position.
            mActivity.update_votes(mVoteMeText, position);
        }
        mImageAlbumTitle.setText(image.getAlbum_title());
        mActivity.update_image(imageView, image.getImage_url(), mProgressBar);
        // instantiateItem must add the view to the container itself and return the same object,
        // which isViewFromObject and destroyItem then compare and remove.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

}
