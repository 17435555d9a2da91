/*
 * Shows one image, loaded from a URL, in the fragment's ImageView through the global Universal
 * Image Loader singleton. newInstance sets up the loader with a default configuration if it is not
 * yet set up, and stores the URL in the arguments bundle. onCreateView reads the URL back and
 * starts the asynchronous load, with placeholder drawables for the loading, empty-URI and failed
 * cases.
 */
package com.solmeno.frame.photo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evlavex.android.zhanpianyi.R;

/**
 * 预览中的一张图片
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * Key under which newInstance stores the URL in the arguments and onCreateView reads it.
	 */
	private static final String KEY_URL = "url";

	public static ImageDetailFragment newInstance(String url, Context context) {
		// The loader must be set up before displayImage runs in onCreateView. Using the
		// application context keeps the singleton's configuration from holding an Activity.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		ImageDetailFragment fragment = new ImageDetailFragment();
		// The URL travels in the arguments, not a field, so the framework restores it when it
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circle_image_detail_fragment, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.circle_image_detail);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image_download)
				.showImageForEmptyUri(R.drawable.ic_image_download_fail)
				.showImageOnFail(R.drawable.ic_image_download_fail)
				.cacheInMemory(true).considerExifParams(true).build();
		// A null URL shows the empty-URI drawable. Images are cached in memory and turned
		// according to their EXIF data.
		ImageLoader.getInstance().displayImage(getArguments().getString(KEY_URL), imageView, options);
		return view;
	}
}
