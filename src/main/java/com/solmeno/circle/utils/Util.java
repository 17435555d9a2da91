/*
 * Converts dp to pixels: with density 1.5, 3dp gives 4.5 + 0.5 = 5.
 */
package com.solmeno.circle.utils;

import android.content.Context;

public class Util {

	/**
	 * dp转像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
