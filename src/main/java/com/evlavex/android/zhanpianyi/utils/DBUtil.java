/*
 * Installs the SQLite databases bundled in res/raw into the app's database directory and checks
 * that they are usable. Each check opens a file read-only and counts the rows of one table, so a
 * missing file, a damaged file or an empty table all count as not ready. The copy methods
 * overwrite whatever is there, so a check that returns false can be followed by the matching copy
 * to restore the file.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evlavex.android.zhanpianyi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 随应用发布的数据库（res/raw）复制到应用的数据库目录，并检查是否可用
 */
public class DBUtil {

	private static final String TAG = "DBUtil";

	/** 应用元数据（银行列表 bank(id, name)），来自R.raw.zpymetapack */
	public static final String ZPY_META_DB_NAME = "zpymeta.data";
	/** 省市数据（ZpyProvince表zpy_province、ZpyCityX表zpy_city，省份/城市选择用），来自R.raw.zpydb_new */
	public static final String ZPY_REGION_DB_NAME = "zpydb_0206.data";
	/** 酒店城市区域（RegionForHotel、SubRegionForHotel），来自R.raw.hotel，与db.hotel共用 */
	public static final String HOTEL_DB_NAME = "hotel.data";

	private DBUtil() {
	}

	/**
	 * @return 元数据库与省市数据库都已复制且有数据
	 */
	public static boolean checkZpyMetaDB(Context context) {
		// Short-circuits, so the region database is not opened when the metadata database fails.
		return hasRows(context, ZPY_META_DB_NAME, "bank") && hasRows(context, ZPY_REGION_DB_NAME, "zpy_province");
	}

	/**
	 * 复制元数据库与省市数据库（覆盖已有的）
	 */
	public static void copyZpyInitDataBase(Context context) throws IOException {
		copyRawDataBase(context, R.raw.zpymetapack, ZPY_META_DB_NAME);
		copyRawDataBase(context, R.raw.zpydb_new, ZPY_REGION_DB_NAME);
	}

	/**
	 * @return 酒店数据库已复制且有城市数据
	 */
	public static boolean checkHotelMetaDB(Context context) {
		return hasRows(context, HOTEL_DB_NAME, "RegionForHotel");
	}

	/**
	 * 复制酒店数据库（覆盖已有的，浏览历史随之清空）
	 */
	public static void copyZpyHotelDataBase(Context context) throws IOException {
		copyRawDataBase(context, R.raw.hotel, HOTEL_DB_NAME);
	}

	/**
	 * 打开元数据库（只读），用完由调用者关闭
	 */
	public static SQLiteDatabase getAppMetaDB(Context context) {
		// Throws if the file has not been copied yet, since read-only opening does not create it.
		return SQLiteDatabase.openDatabase(context.getDatabasePath(ZPY_META_DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	private static void copyRawDataBase(Context context, int rawId, String dbName) throws IOException {
		File dbFile = context.getDatabasePath(dbName);
		File dir = dbFile.getParentFile();
		// mkdirs covers a fresh install where the databases directory does not exist yet.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Removes the old file with its journal, which would not match the copied file.
		SQLiteDatabase.deleteDatabase(dbFile);
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			OutputStream out = new FileOutputStream(dbFile);
			try {
				// Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
				// loop.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// out is closed before in, and each close runs even when the copy throws, which
				// then reaches the caller as IOException.
				out.close();
			}
		} finally {
			in.close();
		}
		MyLog.v(TAG, "copied " + dbName);
	}

	/**
	 * @return 数据库文件存在，且表table有数据
	 */
	private static boolean hasRows(Context context, String dbName, String table) {
		File dbFile = context.getDatabasePath(dbName);
		// Checked first so a missing database gives false instead of an open error.
		if (!dbFile.exists()) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
			// An empty table gives a count of 0 and so returns false.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (SQLiteException e) {
			MyLog.v(TAG, dbName + ": " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
