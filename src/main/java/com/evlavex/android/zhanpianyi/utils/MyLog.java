/*
 * Thin wrappers over android.util.Log that print only in debug builds and turn a null message into
 * the text null.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.util.Log;

import com.evlavex.android.zhanpianyi.BuildConfig;

/**
 * 日志，只在调试版本输出
 */
public class MyLog {

	/**
	 * Read once from the build config, so release builds skip every call.
	 */
	private static final boolean DEBUG = BuildConfig.DEBUG;

	private MyLog() {
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
