/*
 * Forwards each log call to android.util.Log only while one static switch is on; init sets that
 * switch for every later call from any caller.
 */
package com.solmeno.frame.util;

import android.util.Log;

/**
 * 日志输出，可通过init统一关闭
 */
public class LogUtil {

	/**
	 * Starts true, so logging stays on until init(false) is called.
	 */
	private static boolean enabled = true;

	public static void init(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (enabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
