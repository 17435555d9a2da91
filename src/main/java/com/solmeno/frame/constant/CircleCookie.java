/*
 * Keeps the signed-in account and user profile in memory as one shared instance, and mirrors them
 * in two private SharedPreferences files: account data in one, and user id, name and avatar in the
 * other. initHuhooCookie must run first, because it stores the instance and loads both files, and
 * getInstance throws until then. Save methods update the fields and commit the matching file.
 * onUserExit resets the fields and wipes or blanks the stored login data.
 */
package com.solmeno.frame.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.util.LogUtil;

/**
 * the cookie of this application
 * 
 */
public class CircleCookie {

	protected static final String LOG_TAG = CircleCookie.class.getSimpleName();
	/**cookie instance*/
	private static CircleCookie instance;
	
	
	/**user id*/
	protected long   userId;
	protected long   appID;
	/** user account  */
	protected String userAccount;
	protected String userPwd;
	protected boolean loginPass; 
	
	/** user name  */
	protected String userName;
	/** user avatar image url name */
	protected String userAvatar;
	

	protected String accessToken;
	

	/**
	 * Any CircleCookie, including a subclass that overrides the protected read methods, becomes
	 * the shared instance and then loads its fields from preferences.
	 */
	public static void initHuhooCookie(CircleCookie huhooCookie, Context context) {
		instance = huhooCookie;
		instance.initCookie(context);
	}

	public static CircleCookie getInstance() {
		if (null == instance) {
			throw new IllegalStateException("Cookie instance Null");
		}
		return instance;
	}

	/**
	 * 从app启动后调用这个函数来初始化cookie的参数
	 * @param context
	 */
	public void initCookie(final Context context) {
		
		LogUtil.d(LOG_TAG, "initCookie");
		readAccountInfo(getAccountInfoSharePre(context));
		readUserInfo(getUserInfoSharePre(context));
	}

	protected SharedPreferences getAccountInfoSharePre(final Context context) {
		return context.getSharedPreferences(CircleConstant.PREFS_ACCOUNT_INFO, Context.MODE_PRIVATE);
	}
	
	protected SharedPreferences getUserInfoSharePre(final Context context) {
		return context.getSharedPreferences(CircleConstant.PREFS_USER_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys leave the strings null, loginPass false and appID 0.
	 */
	protected void readAccountInfo(final SharedPreferences sp) {
		userAccount = sp.getString(CircleConstant.SharePreKey.KEY_USER_ACCOUNT, null);
		userPwd = sp.getString(CircleConstant.SharePreKey.KEY_USER_PASSWORD, null);
		loginPass = sp.getBoolean(CircleConstant.SharePreKey.KEY_LOGIN_PASS, false);
		
		accessToken = sp.getString(CircleConstant.SharePreKey.KEY_ACCESS_TOKEN, null);
		appID = sp.getLong(CircleConstant.SharePreKey.KEY_APPID, 0);
	}
	
	protected void readUserInfo(final SharedPreferences sp) {
		// An absent id reads as 0, the same value onUserExit sets.
		userId = sp.getLong(CircleConstant.SharePreKey.KEY_USER_ID, 0);
		
		userName = sp.getString(CircleConstant.SharePreKey.KEY_USER_NAME, null);
		userAvatar = sp.getString(CircleConstant.SharePreKey.KEY_USER_AVATAR, null);
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * 保存用户账户信息
	 * @param appId
	 * @param userAccount
	 * @param userPwd
	 * @param accessToken
	 */
	public void saveUserAccount(Long appId,String userAccount, String userPwd,String accessToken) {
		// A null or empty account or password leaves both memory and storage unchanged. The appId
		// Long is unboxed next, so a null appId throws before any field changes.
		if(TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPwd)){
			return;
		}
		this.appID = appId;
		this.userAccount = userAccount;
		this.userPwd = userPwd;
		this.loginPass = true;
		this.accessToken = accessToken;
		
		SharedPreferences.Editor editor = getAccountInfoSharePre(ApplicationUtil.getApplicationContext()).edit();
		editor.putString(CircleConstant.SharePreKey.KEY_USER_ACCOUNT, this.userAccount);
		editor.putString(CircleConstant.SharePreKey.KEY_USER_PASSWORD, this.userPwd);
		editor.putString(CircleConstant.SharePreKey.KEY_ACCESS_TOKEN, this.accessToken);
		editor.putLong(CircleConstant.SharePreKey.KEY_APPID, appID);
		editor.putBoolean(CircleConstant.SharePreKey.KEY_LOGIN_PASS, true);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}
	
	public String getUserAccount() {
		return userAccount;
	}

	public String getUserPwd() {
		return userPwd;
	}
	
	public boolean isLoginPass() {
		return loginPass;
	}
	
	public long getAppID() {
		return appID;
	}
	
	
	public void saveUserInfo(long userId, String name,String avatar) {
		this.userId = userId;
		this.userName = name;
		this.userAvatar = avatar;
		
		SharedPreferences.Editor editor = getUserInfoSharePre(ApplicationUtil.getApplicationContext()).edit();
		editor.putLong(CircleConstant.SharePreKey.KEY_USER_ID, this.userId);
		editor.putString(CircleConstant.SharePreKey.KEY_USER_NAME, this.userName);
		editor.putString(CircleConstant.SharePreKey.KEY_USER_AVATAR, this.userAvatar);
		editor.commit();
	}
	
	/**
	 * Only the stored file is emptied; the in-memory id, name and avatar keep their values.
	 */
	public void clearUserInfo() {
		SharedPreferences.Editor editor = getUserInfoSharePre(ApplicationUtil.getApplicationContext()).edit();
		editor.clear();
		editor.commit();
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}
	
	private void saveAccessToken(String accessToken) {
		this.accessToken = accessToken;
		SharedPreferences.Editor editor = getAccountInfoSharePre(ApplicationUtil.getApplicationContext()).edit();
		editor.putString(CircleConstant.SharePreKey.KEY_ACCESS_TOKEN, this.accessToken);
		editor.commit();
	}
	
	public String getAccessToken(){
		return accessToken;
	}
	
	/**
	 * Fields are reset first, then storage: the user file is cleared, the token is stored as an
	 * empty string, loginPass is stored as false and the password key is removed, while the stored
	 * account and app id stay. Memory then holds "" for name and avatar, but a later initCookie
	 * reads null for them.
	 */
	public void onUserExit() {
		this.userId = 0;
		this.userName = "";
		this.userAvatar = "";
		this.loginPass = false;
		this.userPwd = null;
		this.accessToken = "";

		clearUserInfo();
		saveAccessToken("");
		SharedPreferences.Editor editor = getAccountInfoSharePre(ApplicationUtil.getApplicationContext()).edit();
		editor.putBoolean(CircleConstant.SharePreKey.KEY_LOGIN_PASS, false);
		editor.remove(CircleConstant.SharePreKey.KEY_USER_PASSWORD);
		editor.commit();
	}

}
