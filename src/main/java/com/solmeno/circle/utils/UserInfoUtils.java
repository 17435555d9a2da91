/*
 * Reads one user row from the user-info content provider, and hands a minimal user record to
 * CircleUserTable for insert or update, together with four provider URIs it passes along for
 * observation.
 */
package com.solmeno.circle.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.db.CircleUserTable;
import com.solmeno.circle.provider.CircleUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息的工具类
 */
public class UserInfoUtils {

	/**
	 * Matches the row whose _id equals userId and builds the result from the first row through
	 * UserInfo.readFromCursor. It returns null when the query gives no cursor or no rows, and
	 * closes any cursor it got.
	 */
	public static UserInfo getUserInfoFromDB(long userId) {
		ContentResolver resolver = ApplicationUtil.getContentResolver();
		final String where = "_id=?";
		Cursor cursor = resolver.query(CircleUris.URI_USER_INFO, null, where,
				new String[] { String.valueOf(userId) }, null);
		UserInfo info = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = UserInfo.readFromCursor(cursor);
			}
			closeCursor(cursor);
		}
		return info;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The record carries only the id, with the id's decimal text as its name, so id 42 gets the
	 * name "42".
	 */
	public static void getUserInfoById(long userId) {
		UserInfo info = new UserInfo();
		info.setUserId(userId);
		info.setUserName(String.valueOf(userId));
		List<UserInfo> ids = new ArrayList<UserInfo>();
		ids.add(info);
		asynUserInfos(ids);
	}

	private static void asynUserInfos(List<UserInfo> users) {
		List<Uri> observingUris = new ArrayList<Uri>();
		observingUris.add(CircleUris.URI_USER_INFO);
		observingUris.add(CircleUris.URI_WAVE_USERINFO);
		observingUris.add(CircleUris.URI_COMMENT_USERINFO);
		observingUris.add(CircleUris.URI_NOTIFICATION_INFO);
		CircleUserTable.insertOrUpdateUserInfos(users, observingUris);
	}

}
