/*
 * Replays the guide images in a ViewPager, one full-size ImageView per drawable in imgResIDs.
 * Pages are created and removed as the pager needs them, and a tap on the last page closes the
 * screen.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 关于 → 欢迎页: 再看一遍首次启动时的引导图,点最后一张返回
 */
public class WelcomePageActivity extends Activity {

	/**
	 * The array order is the page order, and its length is the page count.
	 */
	int[] imgResIDs = { R.drawable.guidepage_1, R.drawable.guidepage_2, R.drawable.guidepage_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgResIDs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a plain
				// identity test matches a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(WelcomePageActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(imgResIDs[position]);
				// Only the last page gets a click listener. With three images that is position 2,
				// and tapping the earlier pages does nothing.
				if (position == imgResIDs.length - 1) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page object is the ImageView added in instantiateItem, so it can be removed
				// directly.
				container.removeView((View) object);
			}
		});
	}
}
