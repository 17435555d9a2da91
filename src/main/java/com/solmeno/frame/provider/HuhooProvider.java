/*
 * Base ContentProvider that sends every operation to the shared DatabaseManager database.
 * Subclasses register paths in initMatcher, which onCreate calls after creating sUriMatcher.
 * getTableNameFromUri maps each URI to a table; when it returns null, each operation does nothing
 * and returns null or 0. Queries are built as raw SQL and watch the URI for changes, and insert,
 * update and delete notify that URI when rows changed.
 */
package com.solmeno.frame.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.solmeno.frame.db.DatabaseManager;

/**
 * 基于DatabaseManager的ContentProvider。子类在initMatcher中登记路径，由getTableNameFromUri给出表名
 * （或带括号的子查询）。AUTHORITY为应用包名。
 */
public abstract class HuhooProvider extends ContentProvider {

	/**
	 * Set to the package name in onCreate, so it is null before onCreate runs.
	 */
	protected String AUTHORITY;

	protected UriMatcher sUriMatcher;

	@Override
	public boolean onCreate() {
		AUTHORITY = getContext().getPackageName();
		// Created here, right before initMatcher, so subclass registrations can use both the
		// matcher and AUTHORITY.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		initMatcher();
		return true;
	}

	protected void initMatcher() {
	}

	/**
	 * Returning null marks the URI as not handled by this provider.
	 */
	protected abstract String getTableNameFromUri(Uri uri);

	/**
	 * SELECT projection FROM 表 WHERE selection ORDER BY sortOrder；sortOrder可带"Limit N"
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = getTableNameFromUri(uri);
		if (table == null) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		// A null or empty projection selects all columns. Example: projection {"id","name"},
		// selection "id=?" and sortOrder "name" give SELECT id,name FROM t WHERE id=? ORDER BY
		// name.
		sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(",", projection));
		sql.append(" FROM ").append(table);
		if (!TextUtils.isEmpty(selection)) {
			sql.append(" WHERE ").append(selection);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			// sortOrder is added as written after ORDER BY, which is why a trailing "Limit N"
			// becomes part of the statement.
			sql.append(" ORDER BY ").append(sortOrder);
		}
		// selectionArgs bind in order to the ? placeholders in selection.
		Cursor cursor = DatabaseManager.getInstance().doQueryAction(sql.toString(), selectionArgs);
		if (cursor != null) {
			// Lets this cursor's observers hear about a later notifyChange on the same URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTableNameFromUri(uri);
		if (table == null) {
			return null;
		}
		long rowId = DatabaseManager.getInstance().getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure. Then nothing is notified and the caller
		// gets null.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the URI; row 5 gives the request URI followed by /5.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTableNameFromUri(uri);
		if (table == null) {
			return 0;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		int count = db.delete(table, selection, selectionArgs);
		// Observers are only notified when at least one row was actually deleted.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = getTableNameFromUri(uri);
		if (table == null) {
			return 0;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
