/*
 * Feeds a ViewPager from a fixed list of banner ImageViews, loading each page's picture from the
 * entry of addsLinks at the same position through xUtils BitmapUtils. instantiateItem adds the
 * prebuilt view to the pager and returns that view as the page key, so isViewFromObject is plain
 * identity and destroyItem removes the same view by position. Tapping a page whose link is
 * non-empty opens ImageBrowserActivity on the whole link list, starting at that page. addsLinks
 * must therefore be at least as long as mImageViews.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.imageBrowser.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 广告视图适配器
 * 
 */
public class BinnerGuidePageAdapter extends PagerAdapter {

	private static final String TAG = "BinnerGuidePageAdapter";

	private Activity context;
	private List<ImageView> mImageViews;
	private List<String> addsTitles; // 标题的集合
	private List<String> addsUrls; // 点击链接的集合
	private List<String> addsLinks; // 图片url的集合
	public BitmapUtils bitmapUtils; // 图片显示工具类

	public BinnerGuidePageAdapter(Activity context, List<ImageView> mImageViews, List<String> addsTitles, List<String> addsUrls,
			List<String> addsLinks, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mImageViews = mImageViews;
		this.addsTitles = addsTitles;
		this.addsUrls = addsUrls;
		this.addsLinks = addsLinks;
		this.bitmapUtils = bitmapUtils;
		// These calls configure the BitmapUtils instance passed in, so the placeholder also
		// applies to any other code sharing that instance; the same drawable is shown while
		// loading and on failure.
		bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg);
	}

	/**
	 * 获取滚动广播的数量
	 */
	@Override
	public int getCount() {
		MyLog.v(TAG, "getCount()");
		// A null view list yields zero pages instead of throwing.
		return mImageViews == null ? 0 : mImageViews.size();
	}

	/**
	 * PagerAdapter适配器的实现类 必须重写的方法
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		MyLog.v(TAG, "isViewFromObject()");
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Removes the view by position rather than using object; both refer to the same ImageView,
		// because instantiateItem returns the view it adds.
		MyLog.v(TAG, "destroyItem() : arg1 = " + position);
		((ViewPager) container).removeView(mImageViews.get(position));
	}

	/**
	 * 加载指定位置id的组件
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		MyLog.v(TAG, "instantiateItem() : position = " + position);
		// Views come from the supplied list and are not created here, so a position always maps to
		// the same ImageView and must not still be attached when it is added again.
		ImageView view = mImageViews.get(position);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bitmapUtils.display(view, addsLinks.get(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only acts when the link at this position exists and is non-empty;
				// otherwise the tap is ignored.
				if (addsLinks.size() != 0 && addsLinks.get(position) != null && !"".equals(addsLinks.get(position))) {
					Intent intent = new Intent(context, ImageBrowserActivity.class);
					// The cast requires addsLinks to really be an ArrayList; any other List type
					// throws ClassCastException when the page is tapped.
					intent.putExtra("images", (ArrayList<String>) addsLinks);
					intent.putExtra("position", position);
					intent.putExtra("isdel", false);
					context.startActivity(intent);
				}

			}
		});
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		MyLog.v(TAG, "restoreState()");
	}

	@Override
	public Parcelable saveState() {
		MyLog.v(TAG, "saveState()");
		return null;
	}

	@Override
	public void startUpdate(View container) {
		MyLog.v(TAG, "startUpdate()");
	}

	@Override
	public void finishUpdate(View container) {
		MyLog.v(TAG, "finishUpdate()");
	}
}
