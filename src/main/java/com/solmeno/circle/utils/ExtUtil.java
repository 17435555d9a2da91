package com.solmeno.circle.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

public class ExtUtil {
	private static String udid;

	private static final String EMULATOR_UDID = "000000000000000";
	
	public static String deviceID(Context context){
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tManager.getDeviceId();
		return uid;
	}

	/**
	 * The result is cached in a static after the first non-null lookup. It falls back to
	 * android_id when the telephony id is empty or all zeros.
	 */
	public static String getUDID(Context context) {
		if (udid != null) {
			return udid;
		}
		
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		udid = tManager.getDeviceId();
		if (StringUtils.isEmpty(udid) || EMULATOR_UDID.equals(udid)) {
			udid = Settings.System.getString(context.getContentResolver(), "android_id");
		}
		return udid;
	}

	public static String deviceType() {
		return "android";
	}

	public static String deviceOS(Context context) {
		return Build.VERSION.RELEASE;
	}
	
	public static boolean usernameCheck(String username){
		// A letter followed by 1 to 11 letters or digits, so 2 to 12 characters in total.
		String regx = "^[a-zA-Z][a-zA-Z0-9]{1,11}$";
		Pattern pattern = Pattern.compile(regx);
		// 验证用户名
		return pattern.matcher(username).matches();
	}
	
	public static boolean pwdCheck(String username){
		// 6 to 20 characters, drawn only from letters, digits and the listed symbols.
		String regx = "^[a-zA-Z0-9\\!\\@\\#\\%\\^\\&\\<\\>\\?\\~\\+\\-]{6,20}$";
		Pattern pattern = Pattern.compile(regx);
		// 验证密码
		return pattern.matcher(username).matches();
	}
}
