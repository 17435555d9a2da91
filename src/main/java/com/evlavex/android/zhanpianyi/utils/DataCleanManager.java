/*
 * Deletes everything inside the app's internal and external cache directories, keeping the
 * directories themselves.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用的缓存数据（内部与外部缓存目录）
 */
public class DataCleanManager {

	private DataCleanManager() {
	}

	public static void cleanApplicationData(Context context) {
		deleteFilesIn(context.getCacheDir());
		// getExternalCacheDir returns null when external storage is unavailable, which the null
		// check in deleteFilesIn covers.
		deleteFilesIn(context.getExternalCacheDir());
	}

	private static void deleteFilesIn(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents go first so the subdirectory is empty when it is deleted.
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
