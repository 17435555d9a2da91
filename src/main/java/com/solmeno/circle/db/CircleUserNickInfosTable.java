/*
 * Writes user-nick rows as one update-or-insert batch on the user-nick table, keyed by user id.
 */
package com.solmeno.circle.db;

import android.net.Uri;

import com.solmeno.circle.bean.db.UserNickInfo;
import com.solmeno.circle.db.CircleDatabase.CircleTables;
import com.solmeno.circle.db.CircleDatabase.UserNickColumns;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence;

import java.util.ArrayList;
import java.util.List;

public class CircleUserNickInfosTable extends CircleTable {

	/**
	 * 插入或更新用户昵称信息
	 */
	public static void insertOrUpdateUserInfos(List<UserNickInfo> usersList, List<Uri> notifyUris) {
		List<UpdateOrInsertSQLSentence> updateOrInsertSentences = new ArrayList<UpdateOrInsertSQLSentence>();
		for (UserNickInfo user : usersList) {
			// The where clause is the user id written as a numeric literal, for example
			// "_id=1001"; the values come from UserNickInfo.getContentValues().
			String whereClause = UserNickColumns._USER_ID + "=" + user.getUserId();
			UpdateOrInsertSQLSentence sentence = new UpdateOrInsertSQLSentence(whereClause, null, user.getContentValues());
			updateOrInsertSentences.add(sentence);
		}
		CircleDatabaseBatchUpdateOrInsert.execute(CircleTables._USER_NICK, updateOrInsertSentences, notifyUris);
	}

}
