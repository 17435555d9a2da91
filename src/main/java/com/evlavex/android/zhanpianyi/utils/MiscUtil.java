/*
 * Opens a given URL in whichever app handles viewing it.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 其他工具
 */
public class MiscUtil {

	private MiscUtil() {
	}

	/**
	 * 打开新版本的下载（应用市场）页面
	 */
	public static void loadAppMarketPage(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Lets a non-activity context, such as the application context, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
