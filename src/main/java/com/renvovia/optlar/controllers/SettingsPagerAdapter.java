/*
 * Supplies the settings tab pager with a fragment and title for each position, in the order
 * account, privacy, trusted list and email settings. The tab count comes from the caller, and only
 * positions 0 to 3 have a fragment and a title.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvovia.optlar.activities.SettingsUi.AccountFragment;
import com.renvovia.optlar.activities.SettingsUi.EmailSettingsFragment;
import com.renvovia.optlar.activities.SettingsUi.PrivacyFragment;
import com.renvovia.optlar.activities.SettingsUi.TrustedListFragment;

public class SettingsPagerAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;
    protected Context mContext;

    //Constructor to the class
    public SettingsPagerAdapter(FragmentManager fm, int tabCount) {
        // tabCount is stored as given; a value above 4 would make getItem and getPageTitle return
        // null for the extra tabs.
        super(fm);
        //Initializing tab count
        mNumOfTabs = tabCount;
    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        switch (position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position exists in
            // the manager yet, so each case creates a new instance.
            case 0:
                return new AccountFragment();
            case 1:
                return new PrivacyFragment();
            case 2:
                return new TrustedListFragment();
            case 3:
                return new EmailSettingsFragment();
            // Positions outside 0..3 have no fragment, which is why the count must not exceed 4.
            default:
                return null;
        }
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Titles follow the same position order as getItem; with no match, text stays null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String text = null;

        switch (position)
        {
            case 0: text = "Account"; break;
            case 1: text = "Privacy"; break;
            case 2: text = "My trusted list"; break;
            case 3: text = "Email settings"; break;

        }
        return text;
    }

}
