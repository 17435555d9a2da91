/*
 * Shows a list of images as swipeable full-screen pages, starting at a chosen index. onCreate
 * reads "imgList" (maps holding "title" and "pic500") and "startPos" from the intent, builds one
 * fragment per image up front, and hands them to a state pager adapter that only returns those
 * prebuilt fragments. The page-change listener records the current index and tells the newly shown
 * fragment its 1-based position out of the total.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.Fragment_Viewpager_ImageShow_Item;
import com.evlavex.android.zhanpianyi.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片展示ViewPager的形式
 */
public class ImageShowViewpagerActivity extends FragmentActivity {
	HackyViewPager viewPager;

	List<Map<String, Object>> imgList;

	int startPos = 0;

	ArrayList<Fragment> allFragments = new ArrayList<Fragment>();

	/**
	 * Evaluated when the object is built, before onCreate reads the real start position, so this
	 * starts at 0.
	 */
	int currentItem = startPos;

	ViewPager.OnPageChangeListener myPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int pos) {
			currentItem = pos;
			((Fragment_Viewpager_ImageShow_Item) allFragments.get(pos))
					.setCurrentInfo(pos + 1, imgList.size());
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	};
	/**
	 * 图片适配器
	 */
	FragmentStatePagerAdapter imageAdapter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			LogUtils.i(position + " position");
			return allFragments.get(position);
		}

		@Override
		public int getCount() {
			return allFragments.size();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = this.getIntent();
		imgList = (List<Map<String, Object>>) mIntent.getSerializableExtra("imgList");
		startPos = mIntent.getIntExtra("startPos", 0);
		setContentView(R.layout.activity_imageshow_viewpager);
		viewPager = (HackyViewPager) findViewById(R.id.imgshow_viewpager);
		initAllFragments();
	}

	private void initAllFragments() {
		for (int i = 0; i < imgList.size(); i++) {
			// Each map needs non-null "title" and "pic500" values, since toString is called on
			// both.
			Fragment cur = new Fragment_Viewpager_ImageShow_Item(imgList.get(i).get("title").toString(), imgList
					.get(i).get("pic500").toString());
			allFragments.add(cur);
		}
		// The fragment list is filled before the adapter is attached, so getCount already reports
		// the full size.
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(myPageChangeListener);
		viewPager.setCurrentItem(startPos);
	}

	public int getCurPage() {
		// Converts the zero-based page index to the number shown to the user.
		return currentItem + 1;
	}

	public int getAllSize() {
		return imgList.size();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
