/*
 * Converts density-independent pixels to pixels by multiplying by the display density.
 */
package com.solmeno.frame.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp转像素
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
