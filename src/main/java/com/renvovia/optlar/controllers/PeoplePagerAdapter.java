/*
 * Supplies the three member-list tabs (all, online, new) to a ViewPager. It maps each page
 * position to a new list fragment and a matching title. The page count is whatever number the
 * constructor received.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.renvovia.optlar.activities.peopleTabsFragments.AllMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.NewMembersFragment;
import com.renvovia.optlar.activities.peopleTabsFragments.OnlineMembersFragment;

public class PeoplePagerAdapter extends FragmentPagerAdapter {

    protected Context mContext;
    /**
     * Returned unchanged by getCount. Only positions 0 to 2 map to fragments and titles.
     */
    int mNumOfTabs;

    public PeoplePagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment for a position is not already
        // held by the FragmentManager, so each tab fragment is created fresh at that point.
        ListFragment fragment;

        switch (position) {

            case 0:
                fragment = new AllMembersFragment();
                break;
            case 1:
                fragment = new OnlineMembersFragment();
                break;
            case 2:
                fragment = new NewMembersFragment();
                break;
            default:
                // Any position outside 0–2 yields null.
                fragment = null;
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles follow the same position order as getItem; other positions get a null title.
        switch (position) {

            case 0:
                return "All members";
            case 1:
                return "Online members";
            case 2:
                return "New members";
        }
        return null;
    }
}
