/*
 * Supplies three IncidentsFragment pages with their titles. getCount is the length of TITLES, so
 * that length sets how many positions IncidentsFragment's QUERIES and FILTERS arrays must cover
 * without an index error.
 */
package com.jalrorio.access.mobileflm.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three incident tabs of IncidentsActivity.
 */
public class PagerAdapterIncidents extends FragmentPagerAdapter {

    static final String[] TITLES = {"Инциденты группы", "Мои инциденты", "Мои закрытые инциденты"};

    public PagerAdapterIncidents(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IncidentsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
