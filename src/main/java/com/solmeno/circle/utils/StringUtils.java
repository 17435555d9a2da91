/*
 * Offers a null-safe emptiness check for strings.
 */
package com.solmeno.circle.utils;

public class StringUtils {

	/**
	 * null或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
