/*
 * Gives the table classes here shared static helpers for insert, update, replace, delete and
 * insert-or-ignore. Each helper forwards one call to CircleDatabaseExecutor.execute with its
 * command constant and fills the arguments it does not use with null. Insert and replace pass no
 * where clause, and delete passes no values. notifyUris is handed on unchanged.
 */
package com.solmeno.circle.db;

import android.content.ContentValues;
import android.net.Uri;

import com.solmeno.circle.db.executor.CircleDatabaseExecutor;

import java.util.List;

/**
 * 1. 所有面向数据库的操作都提交给数据库执行器进行统一的操作 <br/>
 * 2. 此类主要提供数据库操作方法
 */
public class CircleTable {

	protected static void insert(String tableName, ContentValues contentValues, List<Uri> notifyUris) {
		CircleDatabaseExecutor.execute(null, null, tableName, contentValues, CircleDatabaseExecutor.CMD_INSERT, notifyUris);
	}

	protected static void update(String tableName, String whereClause, String[] whereArgs, ContentValues contentValues, List<Uri> notifyUris) {
		CircleDatabaseExecutor.execute(whereClause, whereArgs, tableName, contentValues, CircleDatabaseExecutor.CMD_UPDATE, notifyUris);
	}

	protected static void replace(String tableName, ContentValues contentValues, List<Uri> notifyUris) {
		CircleDatabaseExecutor.execute(null, null, tableName, contentValues, CircleDatabaseExecutor.CMD_REPLACE, notifyUris);
	}

	protected static void delete(String tableName, String whereClause, String[] whereArgs, List<Uri> notifyUris) {
		CircleDatabaseExecutor.execute(whereClause, whereArgs, tableName, null, CircleDatabaseExecutor.CMD_DELETE, notifyUris);
	}
	
	/**
	 * Insert-or-ignore is the one helper that passes a where clause and values together.
	 */
	protected static void insertOrIgnore(String tableName, String whereClause, String[] whereArgs, ContentValues contentValues, List<Uri> notifyUris) {
		CircleDatabaseExecutor.execute(whereClause, whereArgs, tableName, contentValues, CircleDatabaseExecutor.CMD_INSERT_OR_IGNORE, notifyUris);
	}

}
