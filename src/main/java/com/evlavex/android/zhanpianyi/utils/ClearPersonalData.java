/*
 * Logs the user out locally by clearing the login flag, the profile fields, the token and the
 * member id in settings, and by resetting the in-memory unread message count.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;

import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;

/**
 * 登录失效时清除个人数据，回到未登录状态
 */
public class ClearPersonalData {

	private ClearPersonalData() {
	}

	/**
	 * Only local state changes here; no network call is made.
	 */
	public static void clearPersonalData(Context context) {
		CommonSettingProvider.MainSet.setIsLogin(context, false);
		CommonSettingProvider.PersonalInfo.setAccountName(context, "");
		CommonSettingProvider.PersonalInfo.setEmail(context, "");
		CommonSettingProvider.PersonalInfo.setHeadRef(context, "");
		CommonSettingProvider.PersonalInfo.setPhoneNum(context, "");
		CommonSettingProvider.PersonalInfo.setRealName(context, "");
		CommonSettingProvider.PersonalInfo.setInviteCode(context, "");
		CommonSettingProvider.PersonalInfo.setShareLevel(context, "");
		CommonSettingProvider.PersonalInfo.setCreditBalance(context, "");
		CommonSettingProvider.MainSet.setToken(context, "");
		CommonSettingProvider.MainSet.setMemberId(context, "");
		// The unread count is a static field, so it is reset in memory only.
		ExchangeVariates.g_unread_msg_count = 0;
	}
}
