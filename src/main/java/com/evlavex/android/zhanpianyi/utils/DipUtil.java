/*
 * Converts dp to pixels using display density and reports the screen size in pixels.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp与像素换算、屏幕尺寸。无Context的方法用系统的显示参数
 */
public class DipUtil {

	private DipUtil() {
	}

	private static DisplayMetrics metrics() {
		// Uses the system's display metrics, so no Context is needed.
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getIntDip(int dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
		// 1.5, 3 dp is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static float getFloatDip(int dp) {
		return dp * metrics().density;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}
}
