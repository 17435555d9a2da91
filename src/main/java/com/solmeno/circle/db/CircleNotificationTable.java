/*
 * Maintains the notification table, whose rows hold a notification id and a read flag; the
 * notification-info view joins these ids to comments and waves. Writes go through the batch
 * executor, the inherited insert helper, or the writable database directly.
 * insertOrIgnoreNotification checks each id through the content resolver first and returns only
 * the ids it actually inserted.
 */
package com.solmeno.circle.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.db.CircleDatabase.CircleTables;
import com.solmeno.circle.db.CircleDatabase.WaveNotificationColumns;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert;
import com.solmeno.circle.db.executor.CircleDatabaseBatchUpdateOrInsert.UpdateOrInsertSQLSentence;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class CircleNotificationTable extends CircleTable {

	public static void saveNotifications(List<Long> notificationList, List<Uri> notifiyUris) {
		List<UpdateOrInsertSQLSentence> updateOrInsertSentences = new ArrayList<UpdateOrInsertSQLSentence>();
		for (long notification_id : notificationList) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(WaveNotificationColumns._NOTIFICATION_ID, notification_id);
			// Each sentence is keyed by the notification id and writes only that id column.
			UpdateOrInsertSQLSentence sentence = new UpdateOrInsertSQLSentence(WaveNotificationColumns._NOTIFICATION_ID + "=" + notification_id, null, contentValues);
			updateOrInsertSentences.add(sentence);
		}
		CircleDatabaseBatchUpdateOrInsert.execute(CircleTables._NOTIFICATION, updateOrInsertSentences, null);
	}
	
	/**
	 * 存储不存在的通知
	 * @return 新插入的通知id
	 */
	public static List<Long> insertOrIgnoreNotification(List<Long> notificationIds, List<Uri> notifyUris){
		// Checks each id one by one: ids with an existing row are skipped, and new ids are
		// inserted and collected in input order.
		List<Long> insertIds = new ArrayList<Long>();
		for (Long notification_id : notificationIds) {
			String sql = WaveNotificationColumns._NOTIFICATION_ID + "=" + notification_id;
			Cursor cursor = ApplicationUtil.getContentResolver().query(CircleUris.URI_NOTIFICATION, null, sql, null, null);
			boolean needInsert = true;
			// Any row returned means the id is already stored.
			if (cursor != null && cursor.moveToNext()) {
				needInsert = false;
			}
			if (cursor != null) {
				cursor.close();
			}
			if (needInsert) {
				insertIds.add(notification_id);
				ContentValues values = new ContentValues();
				values.put(WaveNotificationColumns._NOTIFICATION_ID, notification_id);
				// Each inserted id triggers its own insert call with notifyUris.
				insert(CircleTables._NOTIFICATION, values, notifyUris);
			}
		}
		
		return insertIds;
	}

	public static void deleteAll() {
		// Clears every notification row directly through the writable database, bypassing the
		// executor. It then notifies both the table URI and the joined info URI so that observers
		// of either one re-query.
		SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		db.delete(CircleTables._NOTIFICATION, null, null);
		ApplicationUtil.getContentResolver().notifyChange(CircleUris.URI_NOTIFICATION, null);
		ApplicationUtil.getContentResolver().notifyChange(CircleUris.URI_NOTIFICATION_INFO, null);
	}
	
	/**
	 * 将通知设置为已读
	 */
	public static void markAllNotificationAsReaded(){
		// Sets the read flag on every row through the writable database; no change notification is
		// sent.
		SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WaveNotificationColumns._IS_READED, true);
		db.update(CircleTables._NOTIFICATION, values, null, null);
	}
}
