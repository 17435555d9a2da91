/*
 * One full-screen image page of a ViewPager: it loads the picture from url with xUtils
 * BitmapUtils, shows its title, and shows a "current/total" counter. The counter may be set before
 * or after the view exists. showPage writes it only once both the view and a positive total are
 * present.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;

/**
 * 全屏看图的一页：一张图片，下方是标题和“第几张/共几张”。
 */
public class Fragment_Viewpager_ImageShow_Item extends Fragment {

	private String title;
	private String url;
	private int current;
	private int total;
	/**
	 * Null until onCreateView.
	 */
	private TextView pageText;

	public Fragment_Viewpager_ImageShow_Item() {
	}

	public Fragment_Viewpager_ImageShow_Item(String title, String url) {
		this.title = title;
		this.url = url;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 系统重建页面时用空构造，标题和地址从 arguments 取回。
		title = getArguments().getString("title");
		url = getArguments().getString("url");
		View view = inflater.inflate(R.layout.imageshow_viewpager_item, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.imageshow_img);
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		// The same placeholder covers both loading and a failed load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.placeholder_rectangle_06);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.placeholder_rectangle_06);
		bitmapUtils.display(image, url);
		((TextView) view.findViewById(R.id.imageshow_title)).setText(title);
		pageText = (TextView) view.findViewById(R.id.imageshow_page);
		// Shows a counter that was set before the view existed.
		showPage();
		return view;
	}

	/**
	 * 记下这是第 cur 张、共 total 张；页面还未建立时留到建立时显示。
	 */
	public void setCurrentInfo(int cur, int total) {
		this.current = cur;
		this.total = total;
		showPage();
	}

	private void showPage() {
		// A total of 0 means no counter has been set yet, so the layout's own text stays. Example:
		// setCurrentInfo(3, 10) shows "3/10".
		if (pageText != null && total > 0) {
			pageText.setText(current + "/" + total);
		}
	}
}
