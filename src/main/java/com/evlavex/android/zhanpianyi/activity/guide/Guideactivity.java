/*
 * Runs a four-page swipe introduction only on the first launch, tracked by a boolean in private
 * preferences; later launches go straight to LoadAppActivity and close this screen. onCreate reads
 * the first-launch flag and clears it before building the pager, so the introduction shows once
 * even if the user leaves it early. The adapter hands out four fragment instances created along
 * with the activity, and a page listener sets the static isMove flag once the user starts a swipe.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.evlavex.android.zhanpianyi.LoadAppActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

public class Guideactivity extends FragmentActivity {

	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;
	private static final int TAB_INDEX_FOUR = 3;
	private static final String SHAREDPREFERENCES_NAME = "prefs_log";
	private static final int TAB_INDEX_COUNT = 4;
	/**
	 * Static and never reset here, so once a drag sets it to true it stays true for the life of
	 * the process.
	 */
	public static boolean isMove = false;

	public static String PUSH_CHECK_SP = "push_check_sp";
	public static String SHARE_CHECP_SP = "share_check_sp";
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private GuideFragmentFirst guideFragmentFirst = new GuideFragmentFirst();
	private GuideFragmentTwo guideFragmentTwo = new GuideFragmentTwo();
	private GuideFragmentThree guideFragmentThree = new GuideFragmentThree();
	private GuideFragmentFour guideFragmentFour = new GuideFragmentFour();

	private SharedPreferences prefs = null;
	boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide);
		prefs = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// A missing key reads as true, so a fresh install shows the guide.
		isFirstIn = prefs.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			Intent in = new Intent(this, LoadAppActivity.class);
			startActivity(in);
			finish();
		} else {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("isFirstIn", false);
			// commit writes synchronously, so the flag is stored before the pager appears; leaving
			// the guide partway still counts it as seen.
			edit.commit();

			CommonSettingProvider.PersonalInfo.putBooleanKey(this,
					SHARE_CHECP_SP, true);

			setUpViewPager();
		}
	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// ViewPager raises limits below 1 to its default of 1, so the neighbouring pages are still
		// kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// The user has started a swipe.
				case ViewPager.SCROLL_STATE_DRAGGING:
					Guideactivity.isMove = true;
					break;
				default:
					break;
				}
			}
		});
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case TAB_INDEX_ONE:
				fragment = guideFragmentFirst;
				break;
			case TAB_INDEX_TWO:
				fragment = guideFragmentTwo;
				break;
			case TAB_INDEX_THREE:
				fragment = guideFragmentThree;
				break;
			case TAB_INDEX_FOUR:
				fragment = guideFragmentFour;
				break;
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes the guide without opening LoadAppActivity; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
