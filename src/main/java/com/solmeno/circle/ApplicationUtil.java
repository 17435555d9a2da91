/*
 * Returns the application Context held by MyApplication and that Context's ContentResolver, so
 * callers need no Activity to reach app-wide services.
 */
package com.solmeno.circle;

import android.content.ContentResolver;
import android.content.Context;

import com.evlavex.android.zhanpianyi.application.MyApplication;

/**
 * 圈子代码取应用级Context的地方：即应用的Application（MyApplication.onCreate之后可用）
 */
public class ApplicationUtil {

	public static Context getApplicationContext() {
		return MyApplication.getInstance();
	}

	public static ContentResolver getContentResolver() {
		return getApplicationContext().getContentResolver();
	}
}
