/*
 * Runs Runnables on one lazily created, process-wide single-thread executor, so submitted tasks
 * run one after another, in the order submitted, off the calling thread.
 */
package com.solmeno.frame.db;

import android.database.sqlite.SQLiteDatabase;

import com.solmeno.frame.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库写操作的执行器：所有写操作按提交顺序在同一个后台线程上执行
 */
public class DatabaseExecutor {

	private static DatabaseExecutor instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized DatabaseExecutor getInstance() {
		if (instance == null) {
			instance = new DatabaseExecutor();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * 一次数据库操作。run()调用runImp()，异常只记录日志。
	 */
	public abstract static class ExecuteRobin implements Runnable {

		@Override
		public void run() {
			// Exceptions are logged and swallowed so a failing task does not block later ones; the
			// boolean that runImp returns is ignored.
			try {
				runImp();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("DatabaseExecutor", "execute failed: " + e.getMessage());
			}
		}

		/**
		 * 取得数据库后执行runImp(SQLiteDatabase)
		 */
		protected abstract boolean runImp() throws Exception;

		public abstract boolean runImp(SQLiteDatabase db) throws Exception;
	}
}
