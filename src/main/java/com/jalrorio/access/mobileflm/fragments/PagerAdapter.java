/*
 * Supplies three EventsFragment pages with their titles. getCount takes the length of TITLES, so
 * that length sets how many positions EventsFragment's QUERIES and FILTERS arrays must cover.
 */
package com.jalrorio.access.mobileflm.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three event tabs of EventsActivity.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    static final String[] TITLES = {"Задачи группы", "Мои задачи", "Мои закрытые задачи"};

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return EventsFragment.newInstance(position);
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
