/*
 * Holds one lazily created xUtils HttpUtils for the whole app and checks whether an active network
 * is connected.
 */
package com.evlavex.android.zhanpianyi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;

/**
 * 全应用共用一个xUtils HttpUtils；网络状态检查
 */
public class XutilsHttpClient {

	private static HttpUtils httpUtils;

	private XutilsHttpClient() {
	}

	/**
	 * synchronized so two first calls at the same time cannot create two clients.
	 */
	public static synchronized HttpUtils getInstance(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetWorkAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, and a network that is still connecting counts as
		// unavailable.
		return info != null && info.isConnected();
	}
}
