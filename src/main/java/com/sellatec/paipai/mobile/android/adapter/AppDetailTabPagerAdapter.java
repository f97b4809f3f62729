/*
 * Pager adapter for the app detail tabs that hands out fragments from a list built by the caller
 * and titles from a parallel array. getCount follows the fragment list, so titles needs at least
 * as many entries, or getPageTitle throws for the last positions.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellatec.paipai.mobile.android.model.AppModel;

import java.util.List;

/**
 * App detail tabs: one fragment a tab, titled by the matching entry of titles. The app itself is
 * shown by the fragments' arguments.
 */
public class AppDetailTabPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;

	private List<Fragment> fragments;

	public AppDetailTabPagerAdapter(FragmentManager fm, AppModel appModel, String[] titles, List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
