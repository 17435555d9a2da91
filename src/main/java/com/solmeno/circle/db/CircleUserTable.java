/*
 * Writes user rows as one update-or-insert batch on the user table, keyed by user id.
 */
package com.solmeno.circle.db;

import android.net.Uri;

import com.solmeno.circle.bean.db.UserInfo;
import com.solmeno.circle.db.CircleDatabase.CircleTables;
import com.solmeno.circle.db.CircleDatabase.UserInfoColumns;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence;

import java.util.ArrayList;
import java.util.List;

public class CircleUserTable extends CircleTable {

	/**
	 * 插入或更新用户信息
	 */
	public static void insertOrUpdateUserInfos(List<UserInfo> usersList, List<Uri> notifyUris) {
		List<UpdateOrInsertSQLSentence> updateOrInsertSentences = new ArrayList<UpdateOrInsertSQLSentence>();
		for (UserInfo user : usersList) {
			// The where clause is the user id written as a numeric literal, for example
			// "_id=1001"; the values come from UserInfo.getContentValues().
			String whereClause = UserInfoColumns._USER_ID + "=" + user.getUserId();
			UpdateOrInsertSQLSentence sentence = new UpdateOrInsertSQLSentence(whereClause, null, user.getContentValues());
			updateOrInsertSentences.add(sentence);
		}
		CircleDatabaseBatchUpdateOrInsert.execute(CircleTables._USER, updateOrInsertSentences, notifyUris);
	}

}
