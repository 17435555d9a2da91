/*
 * Image-loading callback that puts a loaded bitmap into its target when the target is an
 * ImageView, and logs the URI and failure type when loading fails.
 */
package com.solmeno.frame.ui.pulllistview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmeno.frame.util.LogUtil;

/**
 * 图片加载监听：加载完成时显示图片，失败时记录原因（失败图由DisplayImageOptions给出）
 */
public class ImgLoaderNormalDisplayListener extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Skips a null bitmap, and any target that is not an ImageView, which the cast would
		// reject.
		if (loadedImage != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// With a null reason, the log holds only the URI and a space.
		LogUtil.w("ImageLoader", imageUri + " " + (failReason == null ? "" : failReason.getType()));
	}
}
