package com.renvovia.optlar.activities.mainFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.inboxUi.InboxFavAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxIgnoredAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxMainAdapter;
import com.renvovia.optlar.controllers.InboxPagerAdapter;

public class InboxFragment extends Fragment{
    private InboxPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;
    private FragmentTabHost mTabHost;
    View rootView;
    PagerSlidingTabStrip tabs;
    int viewPageId;

    public void update_folder_and_conv(String folder_name,final int conv_id,final String last_msg){

        Log.d("update_folder",folder_name);

        if(getChildFragmentManager() != null){

            if (folder_name.equals("main")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layout2 = (LinearLayout) tabs.getChildAt(0);
                        TextView textView = (TextView) layout2.getChildAt(0);
                        String mString = textView.getText().toString().replaceAll("[^0-9]", "");
                        int unread_for_folder = 1;
                        if(!mString.isEmpty()){
                            unread_for_folder = Integer.parseInt(mString)+1;
                        }
                        String namo = "Inbox"+"("+unread_for_folder+")";
                        textView.setText(namo);
                        textView.setTextColor(Color.parseColor("#128B0D"));

                        // ViewPager page fragments are tagged "android:switcher:<pagerId>:<position>"
                        Fragment accFr = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 0);
                        if (accFr != null) {
                            ((InboxMainAdapter)accFr).update_conv_count(conv_id,last_msg);
                        }
                    }
                });


            } else if (folder_name.toLowerCase().equals("favourites")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout layout2 = (LinearLayout) tabs.getChildAt(0);
                        TextView textView = (TextView) layout2.getChildAt(1);

                        String mString = textView.getText().toString().replaceAll("[^0-9]", "");
                        int unread_for_folder = 1;


                        if(!mString.isEmpty()){
                            unread_for_folder = Integer.parseInt(mString)+1;
                        }
                        String namo = "Favourites"+"("+unread_for_folder+")";
                        textView.setText(namo);
                        textView.setTextColor(Color.parseColor("#128B0D"));

                        Fragment accFr = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 1);
                        if (accFr != null) {
                            ((InboxFavAdapter)accFr).update_conv_count(conv_id,last_msg);
                        }
                    }
                });




            } else {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout layout2 = (LinearLayout) tabs.getChildAt(0);
                        TextView textView = (TextView) layout2.getChildAt(2);

                        String mString = textView.getText().toString().replaceAll("[^0-9]", "");
                        int unread_for_folder = 1;
                        if(!mString.isEmpty()){
                            unread_for_folder = Integer.parseInt(mString)+1;
                        }
                        String namo = "Ignored"+"("+unread_for_folder+")";
                        textView.setText(namo);
                        textView.setTextColor(Color.parseColor("#128B0D"));

                        Fragment accFr = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 2);
                        if (accFr != null) {
                            ((InboxIgnoredAdapter)accFr).update_conv_count(conv_id,last_msg);
                        }
                    }
                });


            }
        }



    }

    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.inbox_fragment, container, false);

        mPagerAdapter = new InboxPagerAdapter(getChildFragmentManager(),3);
        mViewPager = (ViewPager)rootView.findViewById(R.id.vpPager);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        viewPageId = mViewPager.getId();
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);

        return rootView;
    }

    public void increaseFolderCount(String folder_name){

        if(folder_name.equals("main")){
            int numbo = mPagerAdapter.getNumber_of_main()+1;
            Log.d("namo",""+ numbo);
            String namo = "Inbox (" + numbo+")";
            mPagerAdapter.setInbox_title(namo);
            mPagerAdapter.setNumber_of_main(numbo);



        } else if(folder_name.toLowerCase().equals("favourites")){

            int numbo = mPagerAdapter.getNumber_of_fav() + 1;
            String namo = "Favourites ("+ numbo+")";
            mPagerAdapter.setFav_title(namo);
            mPagerAdapter.setNumber_of_fav(numbo);
        } else {
            int numbo = mPagerAdapter.getNumber_of_ig()+1;
            String namo = "Ignored (" + numbo+")";
            mPagerAdapter.setIgnored_title(namo);
            mPagerAdapter.setNumber_of_ig(numbo);
        }



        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mPagerAdapter != null) {}
                    if (tabs != null) {}

                }
            });
        }

    }


    public void update_folder_count(String folder_name,int count){

        if(folder_name.equals("inbox")){
            if(count != 0){
                String namo = "Inbox (" + count+")";
                mPagerAdapter.setInbox_title(namo);
            }else {
                String namo = "Inbox";
                mPagerAdapter.setInbox_title(namo);
            }
            mPagerAdapter.setNumber_of_main(count);

        }else if(folder_name.equals("fav")){
            mPagerAdapter.setNumber_of_fav(count);
            Log.d("favCount", "" +count);
            LinearLayout layout2 = (LinearLayout) tabs.getChildAt(0);
            TextView textView = (TextView) layout2.getChildAt(1);
            textView.setText(count != 0 ? "Favourites" + "(" + count + ")" : "Favourites");
            textView.setTextColor(Color.parseColor(count != 0 ? "#128B0D" : "#666666"));




        }else{
            if(count != 0) {
                String namo = "Ignored (" + count + ")";
                mPagerAdapter.setIgnored_title(namo);
            }else {
                String namo = "Ignored";
                mPagerAdapter.setIgnored_title(namo);
            }
            mPagerAdapter.setNumber_of_ig(count);

        }

        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mPagerAdapter != null) {}
                    if (tabs != null) {}

                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;

    }

}
