/*
 * Opens the system SMS composer with prefilled text and no recipient, for the user to send.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 调用系统界面
 */
public class UriUtil {

	private UriUtil() {
	}

	/**
	 * 打开短信编辑界面，内容为content，收件人由用户选择
	 */
	public static void sendSMSnew(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		// "sms_body" is the extra that SMS apps read as the message text.
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}
}
