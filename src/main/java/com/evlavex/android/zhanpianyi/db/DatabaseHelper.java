/*
 * Creates and opens the local SQLite database that stores city rows. SQLiteOpenHelper calls
 * onCreate once, when the file first appears, and that builds the city table from CityRow's column
 * names. DatabaseManager in the same package constructs it and asks it for database handles.
 */
package com.evlavex.android.zhanpianyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.evlavex.android.zhanpianyi.utils.MyLog;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private Context context;
	/**
	 * Changing the version number makes Android call onUpgrade, which only logs, so a schema
	 * change would not reach existing installs.
	 */
	public static final String DATABASE_NAME = "lfx";
	public static final int DATABASE_VERSION = 1;

	public static final String TAG = "DatabaseHelper";

	/**
	 * The constructor is package-private, so only classes in this db package can create a helper.
	 */
	DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		MyLog.v(TAG, "onCreate()");
		// Only the city table is created; the SQL uses IF NOT EXISTS, so running it again has no
		// effect.
		db.execSQL(province_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		MyLog.v(TAG, "onUpgrade()");
	}

	/**
	 * 城市表定义
	 */
	public static final class CityRow implements BaseColumns
	{
		/**
		 * The name of the table.
		 */
		public static final String TABLE_CITY = "city";
		/**
		 * Column names shared by the CREATE statement and by the queries in DatabaseManager; _ID,
		 * from BaseColumns, is the row key.
		 */
		public static final String CITY_ID = "cityId";
		public static final String PROVINCE_ID = "provinceId";
		public static final String PROVINCE_NAME = "provinceName";
		public static final String CITY_NAME = "cityName";
		public static final String SORT_KEY = "sortKey";
		public static final String AREA_CODE = "areaCode";
		public static final String ZIP_CODE = "zipCode";
		public static final String IS_ACTIVE = "isActive";
	}

	/*
	 * Sqlite3数据表的创建与修改、删除放在这里
	 */
	/** 城市数据表的SQL **/
	private static final String province_sql = "CREATE TABLE IF NOT EXISTS " + CityRow.TABLE_CITY + " ("
			+ CityRow._ID + " INTEGER PRIMARY KEY  NOT NULL "
			//识别ID
			+ "," + CityRow.CITY_ID + " INTEGER" 
			+ "," + CityRow.PROVINCE_ID + " INTEGER" 
			+ "," + CityRow.PROVINCE_NAME + " TEXT" 
			+ "," + CityRow.CITY_NAME + " TEXT" 
			+ "," + CityRow.SORT_KEY + " TEXT" 
			+ "," + CityRow.AREA_CODE + " TEXT" 
			+ "," + CityRow.ZIP_CODE + " TEXT" 
			+ "," + CityRow.IS_ACTIVE + " INTEGER"
			+ ");";
}
