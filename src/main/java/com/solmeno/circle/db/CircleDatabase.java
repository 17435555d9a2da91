package com.solmeno.circle.db;

import android.database.sqlite.SQLiteDatabase;

/** 定义常量--所有的表表名及其字段名 */
public class CircleDatabase {

	/* 表名及联表查询视图 */
	public interface CircleTables {
		public static final String _USER = "_user";
		public static final String _USER_NICK = "_user_nick";
		public static final String _WAVE = "_wave";
		public static final String _WAVE_COMMENT = "_wave_comment";
		public static final String _NOTIFICATION = "_notification";

		/**
		 * Each view is a FROM source, left-joined to _user under the alias _u_w_r. Rows with no
		 * matching user keep null user columns.
		 */
		public static final String _WAVE_USERINFO = "(select * from _wave left join _user _u_w_r on _wave.[_author_id] = _u_w_r._id)";

		/**
		 * Joins each comment to its sender, matching _from_passport_id against _user._id.
		 */
		public static final String _COMMENT_USERINFO = "(select * from _wave_comment left join _user _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id)";
		/**
		 * Matches each notification id against a _comment_id, then joins that comment's _wave_id
		 * to _wave. A notification with no matching comment keeps null comment and wave columns.
		 */
		public static final String _NOTIFICATION_INFO = "(select * from (select * from _notification left join "
				+ "(select * from _wave_comment left join _user _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id) _cminfo "
				+ "on _notification.[_notification_id] = _cminfo.[_comment_id]) _notify left join _wave on _notify.[_wave_id] = _wave.[_wave_id])";

	}

	/**
	 * Column names of _user. _USER_ID maps to "_id", which is the column the views join on.
	 */
	public static interface UserInfoColumns {
		/**
		 * << 用户id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _USER_ID = "_id";

		/**
		 * << 账号 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _ACCOUNT = "_account";

		/**
		 * << 昵称 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _USER_NAME = "_name";

		/**
		 * << 头像 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _AVATAR = "_avatar";
	}

	/**
	 * In SQLite, "LONG" gives numeric affinity and is not INTEGER PRIMARY KEY, so _id does not
	 * alias the rowid. The key still keeps one row per id.
	 */
	public static void createUserTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CircleTables._USER + "("
				+ UserInfoColumns._USER_ID + " LONG PRIMARY KEY,"
				+ UserInfoColumns._ACCOUNT + " TEXT,"
				+ UserInfoColumns._USER_NAME + " TEXT,"
				+ UserInfoColumns._AVATAR + " TEXT"
				+ ")");
	}

	/**
	 * Column names of _user_nick. These reuse "_id", "_name" and "_avatar" from _user.
	 */
	public static interface UserNickColumns {
		/**
		 * << 用户id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _USER_ID = "_id";

		/**
		 * << 标签 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _TAG = "_tag";

		/**
		 * << 更新时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _UP_DATETIME = "_updatetime";

		/**
		 * << 昵称 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _USER_NAME = "_name";

		/**
		 * << 头像 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _AVATAR = "_avatar";
	}

	public static void createUserNickTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CircleTables._USER_NICK + "("
				+ UserNickColumns._USER_ID + " LONG PRIMARY KEY,"
				+ UserNickColumns._TAG + " TEXT,"
				+ UserNickColumns._UP_DATETIME + " LONG,"
				+ UserNickColumns._USER_NAME + " TEXT,"
				+ UserNickColumns._AVATAR + " TEXT"
				+ ")");
	}

	/**
	 * Column names of _wave. _COMMENT_IDS is held as a single text value.
	 */
	public static interface WaveColumns {
		/**
		 * << 微语id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _WAVE_ID = "_wave_id";

		/**
		 * 是否由系统发送
		 */
		public static final String _IS_SENDED_BY_SYSTEM = "_is_sended_by_system";

		/**
		 * << 作者id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _AUTHOR_ID = "_author_id";

		/**
		 * << 创建时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _CREATED_AT = "_created_at";

		/**
		 * << 更新时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _UPDATED_AT = "_updated_at";

		/**
		 * << 删除时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _DELETED_AT = "_deleted_at";

		/**
		 * << 微语种类 >>
		 * 
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String _WAVE_TYPE = "_wave_type";

		/**
		 * << 评论ID列表 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _COMMENT_IDS = "_comment_ids";

		/**
		 * << 赞个数 >>
		 * 
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String _LIKE_COUNT = "_like_count";

		/**
		 * << 自己给赞的id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _YOUR_LIKE_ID = "_your_like_id";

		/**
		 * << 评论数 >>
		 * 
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String _COMMENT_COUNT = "_comment_count";

		/**
		 * << 微语 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _WAVE = "_wave";

	}

	public static void createWaveTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CircleTables._WAVE + "("
				+ WaveColumns._WAVE_ID + " LONG PRIMARY KEY,"
				+ WaveColumns._IS_SENDED_BY_SYSTEM + " INTEGER,"
				+ WaveColumns._AUTHOR_ID + " LONG,"
				+ WaveColumns._CREATED_AT + " LONG,"
				+ WaveColumns._UPDATED_AT + " LONG,"
				+ WaveColumns._DELETED_AT + " LONG,"
				+ WaveColumns._WAVE_TYPE + " INTEGER,"
				+ WaveColumns._COMMENT_IDS + " TEXT,"
				+ WaveColumns._LIKE_COUNT + " INTEGER,"
				+ WaveColumns._YOUR_LIKE_ID + " LONG,"
				+ WaveColumns._COMMENT_COUNT + " INTEGER,"
				+ WaveColumns._WAVE + " TEXT"
				+ ")");
	}

	/**
	 * Column names of _wave_comment. Queries here rely on _COMMENT_TYPE being 1 for likes and 2
	 * for comments.
	 */
	public static interface WaveCommentColumns {
		/**
		 * << 评论id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _COMMENT_ID = "_comment_id";

		/**
		 * << 微语id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _WAVE_ID = "_wave_id";

		/**
		 * << 评论发出者id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _FROM_PASSPORT_ID = "_from_passport_id";

		/**
		 * << 评论接受者id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _TO_PASSPORT_ID = "_to_passport_id";

		/**
		 * << 创建时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _CREATED_AT = "_created_at";

		/**
		 * << 更新时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _UPDATED_AT = "_updated_at";

		/**
		 * << 删除时间 >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _DELETED_AT = "_deleted_at";

		/**
		 * << 评论类型, 1, 赞，2，评论 >>
		 * 
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String _COMMENT_TYPE = "_comment_type";

		/**
		 * << 评论 >>
		 * 
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _COMMENT = "_comment";
	}

	/**
	 * _comment_id is the primary key, so each comment id has at most one row. Every other column
	 * may be null, as in the rows that hold only an id.
	 */
	public static void createWaveCommentTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CircleTables._WAVE_COMMENT + "("
				+ WaveCommentColumns._COMMENT_ID + " LONG PRIMARY KEY,"
				+ WaveCommentColumns._WAVE_ID + " LONG,"
				+ WaveCommentColumns._FROM_PASSPORT_ID + " LONG,"
				+ WaveCommentColumns._TO_PASSPORT_ID + " LONG,"
				+ WaveCommentColumns._CREATED_AT + " LONG,"
				+ WaveCommentColumns._UPDATED_AT + " LONG,"
				+ WaveCommentColumns._DELETED_AT + " LONG,"
				+ WaveCommentColumns._COMMENT_TYPE + " INTEGER,"
				+ WaveCommentColumns._COMMENT + " TEXT"
				+ ")");
	}

	public static interface WaveNotificationColumns {
		/**
		 * << 通知id >>
		 * 
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String _NOTIFICATION_ID = "_notification_id";

		/**
		 * << 是否已读 >>
		 * 
		 * <P>
		 * Type: BOOLEAN
		 * </P>
		 */
		public static final String _IS_READED = "_is_readed";
	}

	/**
	 * BOOLEAN gets numeric affinity in SQLite, and a Java true passed through ContentValues is
	 * stored as 1.
	 */
	public static void createNotificationTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CircleTables._NOTIFICATION + "("
				+ WaveNotificationColumns._NOTIFICATION_ID + " LONG PRIMARY KEY,"
				+ WaveNotificationColumns._IS_READED + " BOOLEAN"
				+ ")");
	}

}
