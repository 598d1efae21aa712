/*
 * Supplies the pages of a swipeable intro, where page i shows image resource i with message i and
 * description i, each text rendered from HTML in its own typeface. Pages are inflated from one
 * layout when the pager asks for them and removed from the container when it drops them.
 */
package com.renvovia.optlar.pagers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.login.widget.LoginButton;
import com.renvovia.optlar.R;
import com.vstechlab.easyfonts.EasyFonts;

public class TourPager extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Sets the page count; the messages and descriptions arrays must be at least as long, or
     * instantiateItem throws for the extra positions.
     */
    int[] mResources ;
    int image;
    ImageView mImageView ;
    TextView page_msg,pager_desc;
    String[] msgs,mdescs;
    LoginButton loginButton;
    BootstrapButton mSignUp,mLogin;
    LinearLayout logins;

    public TourPager(int[] resources,String[] messages,String[] descs,Context context) {
         mContext=context;
        msgs=messages;
        mdescs=descs;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources=resources;
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is its own root view, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item_m, container, false);
        // These fields are overwritten for each page built, so they only refer to the most recent
        // one.
        image=mResources[position];
        mImageView = (ImageView) itemView.findViewById(R.id.imageView);
         page_msg = (TextView) itemView.findViewById(R.id.page_msg);
        pager_desc = (TextView) itemView.findViewById(R.id.pager_des);


        page_msg.setText(Html.fromHtml(msgs[position]));
        page_msg.setTypeface(EasyFonts.walkwayBold(mContext));

        pager_desc.setText(Html.fromHtml(mdescs[position]));
        pager_desc.setTypeface(EasyFonts.robotoLight(mContext));

        mImageView.setImageResource(image);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast to RelativeLayout means the root of pager_item_m must be one, or removal throws
        // a ClassCastException.
        container.removeView((RelativeLayout) object);
    }



}
