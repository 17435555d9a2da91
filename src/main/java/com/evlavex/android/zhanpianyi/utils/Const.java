/*
 * Formats Unix timestamps given in seconds as text with minute precision.
 */
package com.evlavex.android.zhanpianyi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class Const {

	private Const() {
	}

	/**
	 * @param time 自1970年起的秒数
	 * @return "yyyy-MM-dd HH:mm"
	 */
	public static String convert(long time) {
		// Multiplies by 1000 in long arithmetic to get milliseconds. The device's default time
		// zone applies, and Locale.CHINA affects only the symbols.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
	}
}
