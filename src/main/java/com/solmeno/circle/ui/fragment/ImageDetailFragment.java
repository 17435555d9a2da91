/*
 * Shows one image from a URL. The URL travels in the fragment arguments, and onCreateView hands it
 * to the shared GImageLoader with a listener that shows the progress view while loading and hides
 * it once the image arrives or the load fails.
 */
package com.solmeno.circle.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.evlavex.android.zhanpianyi.R;

/**
 * 图片浏览中的一页：加载时转圈，完成后显示大图
 */
public class ImageDetailFragment extends Fragment {

	private static final String KEY_URL = "url";

	/**
	 * Keeping the url in the arguments rather than a field lets it survive the system recreating
	 * the fragment.
	 */
	public static Fragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circle_image_detail_fragment, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.circle_image_detail);
		// Final so the loading listener, which runs later, can still reach it.
		final View progress = view.findViewById(R.id.circle_image_progress);
		GImageLoader.getInstance().getImageLoader().displayImage(getArguments().getString(KEY_URL), imageView,
				GImageLoader.getInstance().getOptionsForLoadImg(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failure hides the progress view too, so it does not keep showing after a
						// failed load.
						progress.setVisibility(View.GONE);
					}
				});
		return view;
	}
}
