/*
 * Naming constants for the circle chat database: a filename pattern, its schema version, the
 * user-info table name and a joined user-info subquery.
 */
package com.solmeno.circle.db;

public class DatabaseConstantsChat {

	/**
	 * The %s is meant for String.format, so "abc" yields "db_circle_abc.db".
	 */
	public static final String DATABASE_NAME_FORMATE = "db_circle_%s.db";
	public static final int DATABASE_VERSION = 1;

	public static class TablesCircleChat {
		public static final String _USER_INFO = "_user_info";
		
		/**
		 * Parenthesised subquery for use as a FROM source. It left-joins users to _workers,
		 * exposing _name as _worker_name, then to _rosters for _remark. Grouping by _id keeps one
		 * row per user.
		 */
		public static final String _USER_INFO_WITH_WORKER_NAME_ROSTER_REMARK =
				"(SELECT _u_w.*, _rosters." +
				"[_remark]" + " FROM (SELECT " + 
				_USER_INFO + ".*, _workers." + "[_name]" + " AS _worker_name" +
				
				" FROM " + 
				_USER_INFO + " LEFT JOIN " +
				"_workers" +
				" ON " +
				_USER_INFO + ".[_id]" +
				" = " +
				"_workers" + ".[_w_user_id]" + " GROUP BY " +
				_USER_INFO + ".[_id])" +
				" _u_w  " +
				
				" LEFT JOIN " +
				"_rosters" +
				" ON " + 
				"_u_w" + ".[_id]" +
				" = " +
				"_rosters" + ".[_user_id]" + " GROUP BY " +
				"_u_w" + ".[_id]" +
				
				")";
		
	}

}
