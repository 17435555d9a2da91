/*
 * Builds and parses the Global.Payload envelope used for server requests. getPayload fills the
 * head with the command and APPID. With an access token it sends that token; without one it signs
 * the request with a timestamp, a nonce and getSHA1. The message body is serialised into the
 * extension data. Responses go through parseResponseToPayload, then parseResponseToSubObj for the
 * inner message, and both return null on failure.
 */
package com.solmeno.circle.utils;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solmeno.frame.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import pb_global.Global;

public class ProtobufUtils {
	public static final long APPID = 8;
	private static final String TOKEN = "YOUR_APP_TOKEN";
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public static Global.Payload getPayload(Global.PBCmd cmd, String accessToken, GeneratedMessage field) {
		Global.Payload.Builder rBuilder = Global.Payload.newBuilder();

		Global.PayloadHead.Builder headBuilder = Global.PayloadHead.newBuilder();
		headBuilder.setCmd(cmd);
		headBuilder.setAppId(APPID);

		if (!TextUtils.isEmpty(accessToken)) {
			headBuilder.setAccessToken(accessToken);
		} else {
			long timestamp = System.currentTimeMillis();
			headBuilder.setTimestamp(timestamp);
			// The nonce is in the range 1 to 1000.
			int nonce = NONCE_RANDOM.nextInt(1000) + 1;
			headBuilder.setNonce(nonce);
			String sign;
			try {
				sign = getSHA1(TOKEN, String.valueOf(timestamp), String.valueOf(nonce));
				LogUtil.v("TW", "sign:" + sign);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				LogUtil.v("TW", "sign:error");
				// If SHA-1 is unavailable, the whole payload is null rather than unsigned.
				return null;
			}
			headBuilder.setSignature(sign);
		}

		rBuilder.setHead(headBuilder.build());

		if (field != null) {
			ByteString byteString = ByteString.copyFrom(field.toByteArray());
			rBuilder.setExtentionData(byteString);
		}

		return rBuilder.build();
	}

	public static Global.Payload parseResponseToPayload(byte[] responseBody) {
		Global.Payload payload = null;

		if (responseBody != null) {
			try {
				payload = Global.Payload.parseFrom(responseBody);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return payload;
	}

	public static <T extends GeneratedMessage> T parseResponseToSubObj(ByteString byteString, Class<T> clazz) {
		T t = null;
		Method method;
		try {
			// Each generated message class has a static parseFrom(ByteString), found here by
			// reflection. A parse error inside it arrives as InvocationTargetException, so any
			// failure prints a trace and returns null.
			method = clazz.getMethod("parseFrom", new Class[] { ByteString.class });
			try {
				t = (T) method.invoke(null, new Object[] { byteString });

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		return t;
	}

	/**
	 * sha1加密
	 */
	public static String getSHA1(String token, String timestamp, String nonce) throws NoSuchAlgorithmException {
		// The three strings are sorted in String order, concatenated, hashed with SHA-1 using the
		// platform default charset, and written as 40 lower-case hex digits. Example: token "t",
		// timestamp "17" and nonce "5" sort to "17", "5", "t" and hash "175t". A byte such as 0x0a
		// gets a leading zero, giving "0a".
		String[] array = new String[] { token, timestamp, nonce };
		StringBuffer sb = new StringBuffer();
		// 字符串排序
		Arrays.sort(array);
		for (int i = 0; i < 3; i++) {
			sb.append(array[i]);
		}
		String str = sb.toString();
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(str.getBytes());
		byte[] digest = md.digest();

		StringBuffer hexstr = new StringBuffer();
		String shaHex = "";

		for (int i = 0; i < digest.length; i++) {
			shaHex = Integer.toHexString(digest[i] & 0xFF);
			if (shaHex.length() < 2) {
				hexstr.append(0);
			}
			hexstr.append(shaHex);
		}
		return hexstr.toString();
	}
}
