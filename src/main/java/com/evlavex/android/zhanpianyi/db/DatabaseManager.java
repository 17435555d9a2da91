/*
 * Wraps the city table with insert and query methods. Database handles are opened lazily, one for
 * reading and one for writing, and kept in fields until close() releases them. insertCity looks
 * the city up first and inserts only when no row has that cityId. Queries return null instead of
 * an empty cursor, so callers must check for null and close any cursor they receive.
 */
package com.evlavex.android.zhanpianyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlavex.android.zhanpianyi.CitySortsActivity;
import com.evlavex.android.zhanpianyi.db.DatabaseHelper.CityRow;
import com.evlavex.android.zhanpianyi.utils.MyLog;

public class DatabaseManager
{
	private static final String TAG = "DatabaseManager";
	private DatabaseHelper mOpenHelper;

	/**
	 * Cached handles, opened on first use; close() resets them to null so the next call reopens
	 * them.
	 */
	private SQLiteDatabase readDB = null;
	private SQLiteDatabase writeDB = null;

	public DatabaseManager(Context context)
	{
		MyLog.v(TAG, "DatabaseManager()");
		mOpenHelper = new DatabaseHelper(context);
	}

	/*
	 * 操作数据库的方法写在下面
	 */

	/**
	 * 插入城市信息，已存在则不插入
	 * 
	 * @param cv
	 * @return 插入成功返回rowId，已存在或插入失败返回-1
	 */
	public long insertCity(ContentValues cv)
	{
		if (writeDB == null)
		{
			writeDB = mOpenHelper.getWritableDatabase();
		}

		long rowId = -1;

		// cv must hold an integer cityId: getAsInteger returns an Integer that is unboxed to int,
		// which throws if the value is absent.
		Cursor cursor = getCityById(CitySortsActivity.from, cv.getAsInteger(CityRow.CITY_ID));

		// getCityById closes empty results and returns null, so a null here means no existing row
		// with that id.
		if (cursor == null || cursor.getCount() == 0)
		{
			// CITY_NAME is passed as the null-column hack, used only if cv has no values.
			rowId = writeDB.insert(CityRow.TABLE_CITY, CityRow.CITY_NAME, cv);
			MyLog.v(TAG, "DatabaseManager: insertCity() : rowId = " + rowId);
		}
		else
		{
			MyLog.e(TAG, "DatabaseManager: insertCity() : 已存在");
			// Only the found-row branch holds an open cursor, so only it needs closing.
			cursor.close();
		}

		return rowId;
	}

	/**
	 * 获取所有城市信息按首字母排序
	 * 
	 * @param args
	 * @return
	 */
	public Cursor getCities(String[] args)
	{
		MyLog.v(TAG, "DatabaseManager: getCities()");

		Cursor cursor = null;

		if (readDB == null)
		{
			readDB = mOpenHelper.getReadableDatabase();
		}

		// Rows come back sorted by sortKey, which gives the first-letter order.
		Cursor cur = readDB.query(CityRow.TABLE_CITY, args, null, null, null, null, CityRow.SORT_KEY);
		if (cur != null)
		{
			// An empty result is closed and turned into null, matching the other query methods.
			if (cur.getCount() == 0)
			{
				cur.close();
				MyLog.v(TAG, "DatabaseManager: getCities(), no row");
			}
			else
			{
				cursor = cur;
			}
		}

		return cursor;
	}

	/**
	 * 获取模糊搜索的城市信息
	 * 
	 * @param args
	 * @param str
	 * @return
	 */
	public Cursor getCities(String[] args, String str)
	{
		MyLog.v(TAG, "DatabaseManager: getCities() : str = " + str);

		Cursor cursor = null;

		if (readDB == null)
		{
			readDB = mOpenHelper.getReadableDatabase();
		}

		String selection = CityRow.CITY_NAME + " like ?";

		MyLog.v(TAG, "DatabaseManager: getCities(), selection = " + selection);

		// The search text is wrapped in % signs, so "州" matches any city name containing it; % or
		// _ typed in str also act as wildcards.
		Cursor cur = readDB
				.query(CityRow.TABLE_CITY, args, selection, new String[] { "%" + str + "%" }, null, null, CityRow.SORT_KEY);

		if (cur != null)
		{
			if (cur.getCount() == 0)
			{
				cur.close();
				MyLog.v(TAG, "DatabaseManager: getCities(), no row");
			}
			else
			{
				cursor = cur;
			}
		}

		return cursor;
	}
	
	/**
	 * 根据城市id获取城市信息
	 * 
	 * @param args
	 * @param id
	 * @return
	 */
	public Cursor getCityById(String[] args, int id)
	{
		MyLog.v(TAG, "DatabaseManager: getCityById()");

		Cursor cursor = null;

		if (readDB == null)
		{
			readDB = mOpenHelper.getReadableDatabase();
		}

		String selection = CityRow.CITY_ID + " = ?";
		MyLog.v(TAG, "DatabaseManager: getCityById(), selection = " + selection);

		// The id is bound as a string argument; SQLite compares it with the INTEGER column cityId.
		Cursor cur = readDB
				.query(CityRow.TABLE_CITY, args, selection, new String[] { String.valueOf(id) }, null, null, CityRow.SORT_KEY);

		if (cur != null)
		{
			if (cur.getCount() == 0)
			{
				cur.close();
				MyLog.v(TAG, "DatabaseManager: getCities(), no row");
			}
			else
			{
				cursor = cur;
			}
		}

		return cursor;
	}

	/**
	 * Closes both cached handles, after which any method call opens them again.
	 */
	public void close()
	{
		MyLog.v(TAG, "close()");
		if (readDB != null)
		{
			readDB.close();
			readDB = null;
		}
		if (writeDB != null)
		{
			writeDB.close();
			writeDB = null;
		}
	}
}
