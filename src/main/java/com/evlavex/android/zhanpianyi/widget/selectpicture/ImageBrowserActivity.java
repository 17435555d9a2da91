/*
 * Shows the paths from the "images" extra one per ViewPager page, starting at "position", with a
 * title of the form current/total. The extra is copied into images, which ImagePagerAdapter reads
 * and delete clicks shrink. The title-bar button, system back and deleting the last picture all go
 * through onBackPressed, which returns what is left with RESULT_OK.
 */
package com.evlavex.android.zhanpianyi.widget.selectpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;

/**
 * Shows the pictures of {@code images} (paths) one at a time from {@code position}; with {@code isdel} the
 * shown one can be removed. Leaving answers RESULT_OK with the pictures left in {@code M_LIST}.
 */
public class ImageBrowserActivity extends Activity implements View.OnClickListener {
	private ArrayList<String> images;
	private ViewPager pager;
	private TextView titleText;
	private BitmapUtils bitmapUtils;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		images = new ArrayList<String>((ArrayList<String>) getIntent().getSerializableExtra("images"));
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.left_title_img).setOnClickListener(this);
		View delete = findViewById(R.id.image_browser_delete);
		// The delete button shows only when "isdel" is true; without it the list comes back with
		// the same paths it was given.
		delete.setVisibility(getIntent().getBooleanExtra("isdel", false) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.image_browser_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		// Sets the title directly rather than relying on the page listener for the first page.
		updateTitle();
	}

	private void updateTitle() {
		titleText.setText((pager.getCurrentItem() + 1) + "/" + images.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_browser_delete) {
			int current = pager.getCurrentItem();
			images.remove(current);
			if (images.isEmpty()) {
				onBackPressed();
				return;
			}
			// A new adapter makes the pager rebuild its pages from the shortened list, and the
			// position is then clamped to the new end. Example: deleting the third of three
			// pictures leaves two and shows the second, titled 2/2.
			pager.setAdapter(new ImagePagerAdapter());
			pager.setCurrentItem(Math.min(current, images.size() - 1));
			updateTitle();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("M_LIST", images);
		// RESULT_OK is sent even when nothing was deleted.
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImageBrowserActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmapUtils.display(image, images.get(position));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes the ViewPager drop every page on a data change instead of keeping
		 * image views for removed paths.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
