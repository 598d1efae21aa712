/*
 * Gives a ViewPager two fragment pages and a tab title for each. FragmentPagerAdapter calls
 * getItem only the first time a page is needed. getCount and getPageTitle must cover the same two
 * positions.
 */
package com.renvovia.optlar.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvovia.optlar.activities.editProfileFragments.EditDetailsFragment;
import com.renvovia.optlar.activities.editProfileFragments.EditInfoFragment;

/**
 * The two tabs of the profile editor: the about-me texts and the profile details.
 */
public class EditProfilePagerAdapter extends FragmentPagerAdapter {

    public EditProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds the info page and 1 builds the details page. Any other position
        // returns null, but the pager only asks for positions below getCount.
        switch (position) {
            case 0:
                return new EditInfoFragment();
            case 1:
                return new EditDetailsFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Change this together with the cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts as null, so a position other than 0 or 1 gets no title.
        String text = null;

        switch (position)
        {
            case 0: text = "Info"; break;
            case 1: text = "Details"; break;
        }
        return text;
    }
}
