/*
 * Persists app settings in three private SharedPreferences files, one per nested class:
 * PersonalInfo for profile fields, MainSet for session, location, cached server data and a hashed
 * password, and CircleInfo for a circle log-in flag. Every accessor opens its file by name and
 * then reads, writes or removes a single key; each write ends with commit(), so the value is on
 * disk before the method returns. Each nested class guards its file with its own static lock
 * object, so calls within one class run one at a time, while calls into different classes do not
 * block each other. Reads return a default when the key has never been written. consumptionStatus
 * is a separate lookup from status codes to Chinese labels.
 */
package com.evlavex.android.zhanpianyi.shareddatasets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class CommonSettingProvider {
	public static final String TAG = "CommonSettingProvider------->";
	
	/**
	 * 消费状态，0：未处理，1:已处理，2：纠正金额，3：举报
	 * @param statuscode —— 服务器返回的状态码
	 * @return string 返回状态的中文描述
	 */
	public static String consumptionStatus(Integer statuscode) {
		String status = "";
		// Switching on the Integer unboxes it, so a null statuscode throws NullPointerException;
		// any value outside 0 to 3, such as 7 or -1, reaches the default label instead.
		switch(statuscode) {
			case 0:
				status = "未处理";
			break;
			case 1:
				status = "已处理";
			break;
			case 2:
				status = "纠正金额";
			break;
			case 3:
				status = "举报";
			break;
			default:
				status = "未知状态";
		}
		return status;
	}
	
	/**
	 * Profile fields of the signed-in user, all in the "personal_info_setting" file; every getter
	 * and setter holds mLock_Personal_Info_Setting, so no read in this class runs between another
	 * thread's edit and commit here.
	 */
	public final static class PersonalInfo {
		private static final String PERSONAL_INFO_SETTING = "personal_info_setting";
		/**
		 * One lock for the whole file, shared by every method of this class; MainSet and
		 * CircleInfo have their own locks and never wait on this one.
		 */
		private static final Object mLock_Personal_Info_Setting = new Object();

		private static final int DEFAULT_USED_DAYS = 0;
		private static final int AccessedCode = 2;
		private static final int NoAccessedCode = 0;
		
		public static void setRealName(Context context, String name) {
			synchronized (mLock_Personal_Info_Setting) {
				// The file is looked up by name on each call; MODE_PRIVATE keeps it readable only
				// by this app.
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_real_name", name);
				// commit() writes synchronously, so the disk I/O happens on the calling thread and
				// the getter sees the new value as soon as this returns.
				basicEditor.commit();
			}
		}
		
		public static String getRealName(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_real_name", "");
			}
		}
		
		public static void setGender(Context context, String name) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_account_gender", name);
				basicEditor.commit();
			}
		}
		
		public static String getGender(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// Gender is kept as a string, and with nothing saved this returns "0" rather than
				// the empty string the other text fields here return.
				return appLockListSettings.getString("last_account_gender", "0");
			}
		}
		
		public static void setAccountName(Context context, String account) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_account_name", account);
				basicEditor.commit();
			}
		}
		
		public static String getAccountName(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_account_name", "");
			}
		}
		
		public static void setPhoneNum(Context context, String phone) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_phone_num", phone);
				basicEditor.commit();
			}
		}
		
		public static String getPhoneNum(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_phone_num", "");
			}
		}
		
		public static void setEmail(Context context, String email) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_email", email);
				basicEditor.commit();
			}
		}
		
		public static String getEmail(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_email", "");
			}
		}
		/**
		 * Uses the same key, "last_creditBalance", as setLastCreditBalance, so either setter
		 * overwrites the value the other stored.
		 */
		public static void setCreditBalance(Context context, String creditBalance) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_creditBalance", creditBalance);
				basicEditor.commit();
			}
		}
		
		public static String getCreditBalance(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// With the key missing this returns "", while getLastCreditBalance returns "-1"
				// for the same missing key.
				return appLockListSettings.getString("last_creditBalance", "");
			}
		}
		
		public static void setEmailVerify(Context context, boolean verify) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// Saved with putBoolean, so this key must be read as a boolean and never through
				// getString.
				basicEditor.putBoolean("last_email_verify", verify);
				basicEditor.commit();
			}
		}
		
		public static boolean isEmailVerify(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// Reads false until setEmailVerify has stored a value.
				return appLockListSettings.getBoolean("last_email_verify", false);
			}
		}
		
		public static void setHeadRef(Context context, String ref) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_head_ref", ref);
				basicEditor.commit();
			}
		}
		
		public static String getHeadRef(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// Returns "" when nothing is stored; the string is kept exactly as given, with no
				// format check.
				return appLockListSettings.getString("last_head_ref", "");
			}
		}
		public static void setInviteCode(Context context, String code) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// "invite_code" is the only fixed key in this class without the "last_" prefix.
				basicEditor.putString("invite_code", code);
				basicEditor.commit();
			}
		}
		public static String getInviteCode(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("invite_code", "");
			}
		}
		public static void setShareLevel(Context context, String shareLevel) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_shareLevel", shareLevel);
				basicEditor.commit();
			}
		}
		public static String getShareLevel(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_shareLevel", "");
			}
		}
		public static void setLastCreditBalance(Context context, String creditBalance) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_creditBalance", creditBalance);
				basicEditor.commit();
			}
		}
		/**
		 * Reads the same key as getCreditBalance; only the default for a missing value differs.
		 */
		public static String getLastCreditBalance(Context context) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_creditBalance", "-1");
			}
		}
	    /**
	     * Stores a boolean under any key the caller picks, in the same file as the fixed keys
	     * above, so the key must not clash with them: reading a string key such as "last_email"
	     * through getBooleanKey throws ClassCastException.
	     */
	    public static void putBooleanKey(Context context,String key,boolean setBool) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putBoolean(key,setBool);
				basicEditor.commit();
			}
		}
	    public static boolean getBooleanKey(Context context,String key) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// A key never written reads as true here; the three-argument overload lets the
				// caller choose the default.
				return appLockListSettings.getBoolean(key,true);
			}
		}
	    public static boolean getBooleanKey(Context context,String key,boolean istrue) {
			synchronized (mLock_Personal_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(PERSONAL_INFO_SETTING, Context.MODE_PRIVATE);
				// For example, getBooleanKey(context, "k", false) gives false for a key that was
				// never written, where the two-argument form would give true.
				return appLockListSettings.getBoolean(key,istrue);
			}
		}
	}
	
	/**
	 * Session state, location, cached server data and first-use markers, all in the "main_setting"
	 * file behind mLock_Main_Setting.
	 */
	public final static class MainSet {
		private static final String MAIN_SETTING = "main_setting";
		private static final Object mLock_Main_Setting = new Object();
		
		private static final int DEFAULT_USED_DAYS = 0;
		private static final int AccessedCode = 2;
		private static final int NoAccessedCode = 0;

		public static void saveBeginUseDate(Context context, long begin) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putLong("begin_use", begin);
				basicEditor.commit();
			}
		}

		public static long getBeginUseDate(Context context) {
			// nowDate is taken before the lock and returned only when "begin_use" was never saved,
			// so before saveBeginUseDate runs, each call reports the moment of that call: two
			// calls one second apart return values one second apart.
			long nowDate = System.currentTimeMillis();
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				long beginDate = appLockListSettings.getLong("begin_use", nowDate);
				
				return beginDate;
			}
		}
		
		public static void setAccessed(Context context, boolean accessed) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// Stores an int code rather than a boolean, so "firstAccess" must always be read
				// with getInt.
				basicEditor.putInt("firstAccess", (accessed ? AccessedCode : NoAccessedCode));
				basicEditor.commit();
			}
		}
		
		public static boolean isAccessed(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				int firstcode = appLockListSettings.getInt("firstAccess", NoAccessedCode);
				
				// Only the exact code 2 counts as accessed: a missing key reads as 0, and any
				// other stored int, such as 1, also gives false.
				return (AccessedCode == firstcode ? true : false);
			}
		}
		// 通讯录上报状态，默认“0”表示未上报
		public static String haveAcceptedPostAddressBook(Context context){
			synchronized (mLock_Main_Setting) {				
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("accepted_post_contacts", "0");
			}
		}
		public static void setAcceptedPostAddressBook(Context context,String accepted_post_contacts){
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// The string is stored as given; nothing here checks it against the "0" default
				// that the getter returns.
				basicEditor.putString("accepted_post_contacts", accepted_post_contacts);
				basicEditor.commit();
			}
		}
		
		public static void setUsername(Context context, String user) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("software_user", user);
				basicEditor.commit();
			}
		}
		
		public static String getUsername(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("software_user", "");
			}
		}
		
		public static void setMemberId(Context context, String memberId) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("software_memberid", memberId);
				basicEditor.commit();
			}
		}
		
		public static String getMemberId(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("software_memberid", "");
			}
		}
		
		/**
		 * Keeps a salted SHA-256 digest, not the password: nothing reads the password back, and the
		 * circle log-in only needs to find one set.
		 */
		public static void setPWD(Context context, String pwd) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// Only the output of digest is stored, never pwd itself; if digest throws, commit
				// is never reached and the old value stays.
				basicEditor.putString("software_pwd", digest(pwd));
				basicEditor.commit();
			}
		}

		/**
		 * Builds "saltBase64$hashBase64": 16 fresh bytes from SecureRandom, then SHA-256 over the
		 * salt followed by the UTF-8 bytes of pwd. With NO_WRAP the 16-byte salt encodes to 24
		 * characters and the 32-byte hash to 44, so every result is 69 characters long. Because
		 * the salt changes on each call, hashing the same password twice gives two different
		 * strings.
		 */
		private static String digest(String pwd) {
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			try {
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				// The salt goes into the digest before the password, so any check that recomputes
				// the hash must feed the decoded salt first, in the same order.
				sha.update(salt);
				byte[] hash = sha.digest(pwd.getBytes("UTF-8"));
				return Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		
		/**
		 * Returns the stored "salt$hash" string, or "" when none was set; comparing it directly
		 * with a plain password never gives a match.
		 */
		public static String getPWD(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("software_pwd", "");
			}
		}
		
		/**
		 * Overwrites any earlier token; removeToken is the only method here that clears it.
		 */
		public static void setToken(Context context, String token) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("server_token", token);
				basicEditor.commit();
			}
		}
		
		public static String getToken(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("server_token", "");
			}
		}
		
		/**
		 * Removes the key instead of writing "", so the entry leaves the file and getToken falls
		 * back to its "" default.
		 */
		public static void removeToken(Context context){
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings 
		         = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
		        SharedPreferences.Editor basicEditor = appLockListSettings.edit();
		        basicEditor.remove("server_token").commit();
			}
		}
		
		/**
		 * Kept under its own key, so removeToken leaves the moment token in place until it is
		 * overwritten.
		 */
		public static void setMomentToken(Context context, String momentToken) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("server_moment_token", momentToken);
				basicEditor.commit();
			}
		}
		
		public static String getMomentToken(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("server_moment_token", "");
			}
		}
		
		public static boolean getIsLogin(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getBoolean("is_login", false);
			}
		}
		
		/**
		 * Writes only "is_login"; the token, the member id and CircleInfo's flag are stored
		 * separately and are not touched.
		 */
		public static void setIsLogin(Context context,boolean flag) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putBoolean("is_login", flag);
				basicEditor.commit();
			}
		}
		
		public static boolean getFasterLogin(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				// Reads false until setFasterLogin has stored a value.
				return appLockListSettings.getBoolean("faster_login", false);
			}
		}
		
		public static void setFasterLogin(Context context,boolean flag) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putBoolean("faster_login", flag);
				basicEditor.commit();
			}
		}
		
		public static void setChangePwdIsLogin(Context context,boolean flag) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putBoolean("change_Pwd_isLogin", flag);
				basicEditor.commit();
			}
		}
		
		public static boolean getChangePwdIsLogin(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getBoolean("change_Pwd_isLogin", false);
			}
		}
		
		public static void setCurCityName(Context context, String cityname) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("current_city_name", cityname);
				basicEditor.commit();
			}
		}
		
		public static void setCurCityId(Context context, String cityid) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("current_city_id", cityid);
				basicEditor.commit();
			}
		}
		
		/**
		 * Returns 0.0 when no latitude has been saved.
		 */
		public static double getLatitude(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return (double)appLockListSettings.getLong("current_latitude", 0);
			}
		}
		
		public static void setLatitude(Context context, double latitude) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				// Saved with putLong under "current_latitude", so it must be read through getLong,
				// as getLatitude does.
				basicEditor.putLong("current_latitude", (long)latitude);
				basicEditor.commit();
			}
		}
		
		public static double getLongitude(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return (double)appLockListSettings.getLong("current_longitude", 0);
			}
		}
		
		public static void setLongitude(Context context, double longitude) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putLong("current_longitude", (long)longitude);
				basicEditor.commit();
			}
		}
		
		/**
		 * With nothing saved, the current city falls back to a fixed name and id pair;
		 * getLastCityName and getLastCityId use the same pair, so current and last city agree
		 * until either is set.
		 */
		public static String getCurCityName(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("current_city_name", "苏州市");
			}
		}
		
		public static String getCurCityId(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("current_city_id", "0512");
			}
		}
		
		/**
		 * Last city uses keys separate from the current city's, so setting one never changes the
		 * other.
		 */
		public static void setLastCityName(Context context, String cityname) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_city_name", cityname);
				basicEditor.commit();
			}
		}
		
		public static String getLastCityName(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_city_name", "苏州市");
			}
		}
		
		public static void setLastCityId(Context context, String cityid) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_city_id", cityid);
				basicEditor.commit();
			}
		}
		
		public static String getLastCityId(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_city_id", "0512");
			}
		}
		
		public static void setLastCheckedVersion(Context context, String ver) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("last_checked_version", ver);
				basicEditor.commit();
			}
		}
		
		/**
		 * Returns "" until a version string has been saved.
		 */
		public static String getLastCheckedVersion(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("last_checked_version", "");
			}
		}
		
		public static void setMenuSort(Context context, String menuSort){
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings=context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=appLockListSettings.edit();
				editor.putString("", menuSort);
				editor.commit();
			}
		}
		
		public static String getMenuSort(Context context){
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("","");
			}
		}
		
		/**
		 * Prefixes every caller key with "software_user_": key "age" is stored as
		 * "software_user_age", which keeps these entries apart from the fixed keys in this file,
		 * including "software_user".
		 */
		public static void setValue(Context context, String key, String value) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("software_user_" + key, value);
				basicEditor.commit();
			}
		}
		
		/**
		 * Applies the same prefix as setValue, so callers pass the unprefixed key; a key that was
		 * never set gives "".
		 */
		public static String getValue(Context context,String key ){
			long nowDate = System.currentTimeMillis();
			synchronized (mLock_Main_Setting) {					
				SharedPreferences appLockListSettings=context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("software_user_" + key, "");
			}
		}
		
		public static void setStoreStatus(Context context, String storeStatus) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("store_status", storeStatus);
				basicEditor.commit();
			}
		}
		
		/**
		 * Store status and its info text use two independent keys, and each reads "" until
		 * written.
		 */
		public static String getStoreStatus(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("store_status", "");
			}
		}
		
		public static void setStoreStatusInfo(Context context, String storeStatusInfo) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putString("store_status_info", storeStatusInfo);
				basicEditor.commit();
			}
		}
		
		public static String getStoreStatusInfo(Context context) {
			synchronized (mLock_Main_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getString("store_status_info", "");
			}
		}	
		/**
		 * The JSON is stored as an opaque string with no parsing or validation; the getter returns
		 * "" while nothing is cached.
		 */
		public static void setGoodsTypesJson(Context context,String GoodsTypesJson){
			synchronized (mLock_Main_Setting) {
			SharedPreferences appLockListSettings=context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=appLockListSettings.edit();
			editor.putString("goods_json", GoodsTypesJson);
			editor.commit();
			}
		}		
		public static String getGoodsTypesJson(Context context){
			synchronized (mLock_Main_Setting) {
			SharedPreferences appLockListSettings=context.getSharedPreferences(MAIN_SETTING, Context.MODE_PRIVATE);
			return appLockListSettings.getString("goods_json","");
			}
		}
	}

	/** 此类中值为有关圈子的共用数据*/
	public final static class CircleInfo{
		/**
		 * Changing this file name would leave values saved under the old name unread.
		 */
		private static final String CIRCLE_INFO_SETTING = "circel_info_setting";
		private static final Object mLock_Circle_Info_Setting = new Object();

		public static boolean getIsLoginCircle(Context context) {
			synchronized (mLock_Circle_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(CIRCLE_INFO_SETTING, Context.MODE_PRIVATE);
				return appLockListSettings.getBoolean("is_login_circle", false);
			}
		}
		
		/**
		 * Stored apart from MainSet's "is_login", in its own file and behind its own lock, so the
		 * two log-in flags are set independently.
		 */
		public static void setIsLoginCircle(Context context,boolean flag) {
			synchronized (mLock_Circle_Info_Setting) {
				SharedPreferences appLockListSettings = context.getSharedPreferences(CIRCLE_INFO_SETTING, Context.MODE_PRIVATE);
				SharedPreferences.Editor basicEditor = appLockListSettings.edit();
				basicEditor.putBoolean("is_login_circle", flag);
				basicEditor.commit();
			}
		}
	}
}
