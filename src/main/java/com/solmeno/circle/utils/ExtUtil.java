/*
 * Collects device helpers: a cached device identifier, fixed device type and OS strings, username
 * and password format checks, and QR-code bitmap generation through ZXing.
 */
package com.solmeno.circle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ExtUtil {
	private static String udid;

	private static final String EMULATOR_UDID = "000000000000000";
	
	public static String deviceID(Context context){
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	public static String getUDID(Context context) {
		// udid is cached in a static field after the first lookup, so later calls ignore their
		// context. When the telephony id is empty or equals EMULATOR_UDID, the Settings
		// "android_id" value is used instead.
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
		// A valid username starts with a letter followed by 1 to 11 letters or digits, so its
		// total length is 2 to 12.
		String regx = "^[a-zA-Z][a-zA-Z0-9]{1,11}$";
		Pattern pattern = Pattern.compile(regx);
		// 验证用户名
		return pattern.matcher(username).matches();
	}
	
	public static boolean pwdCheck(String password){
		// A valid password is 6 to 20 characters made of letters, digits and the listed symbols
		// only.
		String regx = "^[a-zA-Z0-9\\!\\@\\#\\%\\^\\&\\<\\>\\?\\~\\+\\-]{6,20}$";
		Pattern pattern = Pattern.compile(regx);
		// 验证密码
		return pattern.matcher(password).matches();
	}

	/**
	 * 生成二维码图片（UTF-8编码，黑码白底）
	 *
	 * @return 宽width、高height的图片；内容无法编码时为null
	 */
	public static Bitmap string2QRCode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The matrix is read into a row-major pixel array (index y*width+x), with set modules
		// black and the rest white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
