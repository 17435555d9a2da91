/*
 * Small string checks, mostly regular expressions, plus the four-character grouping used to format
 * card numbers.
 */
package com.evlavex.android.zhanpianyi.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return null或""时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @return 含有空格时为true
	 */
	public static boolean checkSpace(String str) {
		return str.contains(" ");
	}

	/**
	 * @return 全部是数字时为true
	 */
	public static boolean isNumeric(String str) {
		// An empty string fails, since the pattern needs at least one digit.
		return str.matches("[0-9]+");
	}

	/**
	 * 每4位插入一个空格，如卡号"6222020200112233"为"6222 0202 0011 2233"
	 * 
	 * @return null时为""
	 */
	public static String splitby4(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// A space goes before characters 4, 8, 12 and so on, never at the end: "12345678"
			// gives "1234 5678" and "123456" gives "1234 56".
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * @return 全部是汉字时为true
	 */
	public static boolean checkNameChese(String str) {
		return str.matches("[\\u4e00-\\u9fa5]+");
	}
}
