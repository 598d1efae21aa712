/*
 * Feeds the inbox ViewPager with three list fragments, main inbox, favourites and ignored, at
 * positions 0, 1 and 2, with fixed tab titles. The tab count comes from the constructor and should
 * not exceed three, because getItem and getPageTitle return null for any other position. The title
 * strings and per-tab counters are only stored and exposed through getters and setters.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.renvovia.optlar.activities.inboxUi.InboxFavAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxIgnoredAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxMainAdapter;

public class InboxPagerAdapter extends FragmentPagerAdapter {

    /**
     * Value returned by getCount; positions 0 up to this count minus one are requested from
     * getItem.
     */
    int mNumOfTabs;

    protected Context mContext;

    String inbox_title = "Inbox";
    String fav_title = "Favourites";
    String ignored_title = "Ignored";
    /**
     * Per-tab counts, 0 until set by a caller.
     */
    int number_of_main = 0;
    int number_of_fav = 0;
    int number_of_ig = 0;

    public InboxPagerAdapter(FragmentManager fm, int NumOfTabs) {

        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    public int getNumber_of_main() {
        return number_of_main;
    }

    public void setNumber_of_main(int number_of_main) {
        this.number_of_main = number_of_main;
    }

    public int getNumber_of_fav() {
        return number_of_fav;
    }

    public void setNumber_of_fav(int number_of_fav) {
        this.number_of_fav = number_of_fav;
    }

    public int getNumber_of_ig() {
        return number_of_ig;
    }

    public void setNumber_of_ig(int number_of_ig) {
        this.number_of_ig = number_of_ig;
    }
    public String getInbox_title() {
        return inbox_title;
    }

    public void setInbox_title(String inbox_title) {
        this.inbox_title = inbox_title;
    }

    public String getFav_title() {
        return fav_title;
    }

    public void setFav_title(String fav_title) {
        this.fav_title = fav_title;
    }

    public String getIgnored_title() {
        return ignored_title;
    }

    public void setIgnored_title(String ignored_title) {
        this.ignored_title = ignored_title;
    }

    @Override
    public Fragment getItem(int position) {
        ListFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new InboxMainAdapter();
                break;
            case 1:
                fragment = new InboxFavAdapter();
                break;
            case 2:
                fragment = new InboxIgnoredAdapter();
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
        String s = null;
        switch (position) {
            case 0:
                s = "Inbox";
                break;
            case 1:
                s = "Favourites";
                break;
            case 2:

                s = "Ignored";
                break;
        }
        return s;
    }

}
