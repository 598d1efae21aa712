package com.renvovia.optlar.activities.mainFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.controllers.PeoplePagerAdapter;

public class PeopleFragment extends Fragment{
    private FragmentTabHost mTabHost;
    private PeoplePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.people_fragment, container, false);
        mPagerAdapter = new PeoplePagerAdapter(getChildFragmentManager(),3);
        mViewPager = (ViewPager)rootView.findViewById(R.id.vpPager);
        mViewPager.setAdapter(mPagerAdapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        setHasOptionsMenu(true);
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.e("peopleFragment", "menu created");
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_index, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.action_settings:
                ((MainActivity)getActivity()).selectItem(7);
                handled = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return handled;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;

    }

}
