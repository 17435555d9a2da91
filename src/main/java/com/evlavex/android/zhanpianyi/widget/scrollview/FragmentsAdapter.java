/*
 * Serves one page per TabInfo to a ViewPager, taking page i's fragment and title from the i-th
 * tab. The list is kept by reference, so getCount reads its current size and a null list gives
 * zero pages.
 */
package com.evlavex.android.zhanpianyi.widget.scrollview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器，每页是一个Tab的Fragment
 */
public class FragmentsAdapter extends FragmentPagerAdapter {

	private ArrayList<TabInfo> tabs;

	public FragmentsAdapter(FragmentActivity activity, FragmentManager fm, ArrayList<TabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs == null ? 0 : tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getName();
	}
}
