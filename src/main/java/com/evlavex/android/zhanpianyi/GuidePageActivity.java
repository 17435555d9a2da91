/*
 * Shows a three-page image guide on first launch and sends later launches straight to
 * LoadAppActivity. A shared-preferences flag, isFirstIn, picks the route and is set to false the
 * first time the guide is shown, so the guide appears once even if the user leaves early. Each
 * image page is a PlaceholderFragment kept in allFragments, which DummyAdapter serves to the
 * pager; only the last page reacts to a tap, by calling btnStart, which opens LoadAppActivity and
 * finishes the guide.
 */
package com.evlavex.android.zhanpianyi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evlavex.android.zhanpianyi.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.Locale;

public class GuidePageActivity extends FragmentActivity {

	/**
	 * Page images in display order; the last entry becomes the tappable page.
	 */
	int[] imgResIDs = { R.drawable.guidepage_1, R.drawable.guidepage_2, R.drawable.guidepage_3 };
	/**
	 * 初次运行用到
	 */
	private SharedPreferences prefs = null;
	private static final String SHAREDPREFERENCES_NAME = "prefs_log";
	boolean isFirstIn = false; // 默认先设置成false

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_page_main);

		prefs = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as the first run.
		isFirstIn = prefs.getBoolean("isFirstIn", true);// 调用系统的Editor,默认值第一次进入,调用完之后马上设置为false.只执行一次
		// finish does not end onCreate, so the pager below is still built before the activity
		// closes.
		if (!isFirstIn) {
//			进入加载页面
			Intent intent = new Intent(this,LoadAppActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 如果是第一次运行,就设置为false下次运行将不执行.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstIn", false);
			// commit writes the flag at once, before the guide is shown.
			editor.commit();

		}

		DummyAdapter adapter;

		final HackyViewPager pager = (HackyViewPager) findViewById(R.id.verticalviewpager);
		adapter = new DummyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pagemargin));
		// 使用颜色作为分隔条
		pager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(android.R.color.holo_red_dark)));

		// 将Fragment添加到集合列表中
		allFragments = new ArrayList<Fragment>();
		for (int i = 0; i < imgResIDs.length; i++) {
			// Only the final index gets isLastPage true.
			if (i == (imgResIDs.length - 1)) {
				allFragments.add(new PlaceholderFragment(imgResIDs[i], true));
			} else {
				allFragments.add(new PlaceholderFragment(imgResIDs[i], false));
			}
		}

		// Build the PageTransformer
		pager.setPageTransformer(true, new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View view, float position) {
			}
		});

	}

	ArrayList<Fragment> allFragments;

	public class DummyAdapter extends FragmentPagerAdapter {
		public DummyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			try {
				// A position outside the list falls back to the first page.
				return allFragments.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				return allFragments.get(0);
			}
		}

		@Override
		public int getCount() {
			// A fixed count that matches the three images; adding an image needs this changed too.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "PAGE 1";
			case 1:
				return "PAGE 2";
			case 2:
				return "PAGE 3";
			}
			return null;
		}
	}

	public static class PlaceholderFragment extends Fragment {
		private int resID;
		private boolean isLastPage = false;

		/**
		 * For the fragment manager when it recreates the guide. isFirstIn is false by then, so
		 * onCreate leaves for LoadAppActivity and this page is never shown.
		 */
		public PlaceholderFragment() {
		}

		public PlaceholderFragment(int resID, boolean isLastPage) {
			this.resID = resID;
			this.isLastPage = isLastPage;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.guide_page_fragment_layout, container, false);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.guidepage_imageview);
			imageView.setImageResource(resID);
			// Pages other than the last have no click listener.
			if (isLastPage) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((GuidePageActivity) getActivity()).btnStart();
					}
				});
			}

			return rootView;
		}
	}

	private static final float MIN_SCALE = 0.0f;
	private static final float MIN_ALPHA = 0.0f;

	public void btnStart() {
		// Leaves the guide for LoadAppActivity; finish removes the guide from the back stack.
		Intent intent = new Intent(GuidePageActivity.this, LoadAppActivity.class);
		startActivity(intent);
		finish();
	}
}
