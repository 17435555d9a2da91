/*
 * Shows a fixed list of ready-made page views in a ViewPager, using each view itself as the page
 * key.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页分页：每页是一个已填充好的View
 */
public class TabAdapter extends PagerAdapter {

	private final ArrayList<View> pageViews;

	public TabAdapter(Context context, ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so comparing by identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// A view can have only one parent; destroyItem removes it so the same view can be added
		// again when the page returns.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
