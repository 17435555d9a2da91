/*
 * Names the two SharedPreferences files for account data and user data, and the keys stored in
 * them, which CircleCookie reads and writes.
 */
package com.solmeno.frame.constant;

public class CircleConstant {
	public static final String PREFS_ACCOUNT_INFO = "account_user";

	public static final String PREFS_USER_INFO = "info_user";

	public interface SharePreKey {
		/** user id */
		String KEY_USER_ID = "user_id";

		String KEY_USER_ACCOUNT = "account";
		String KEY_USER_PASSWORD = "password";
		String KEY_ACCESS_TOKEN = "access_token";
		String KEY_APPID = "app_id";
		String KEY_LOGIN_PASS = "login_pass";

		String KEY_USER_NAME = "user_name";

		String KEY_USER_AVATAR = "user_avatar";

	}

}
