/*
 * Checks whether a whole string has the shape local-part@domain, where the domain ends in a label
 * of two or more letters.
 */
package com.evlavex.android.zhanpianyi.utils;

import java.util.regex.Pattern;

/**
 * 邮箱格式
 */
public class MailUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private MailUtil() {
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
