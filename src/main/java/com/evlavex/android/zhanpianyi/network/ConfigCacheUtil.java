/*
 * Empties the offline API cache directory under the app cache, recursing into subdirectories.
 */
package com.evlavex.android.zhanpianyi.network;

import com.evlavex.android.zhanpianyi.application.MyApplication;

import java.io.File;

/**
 * 离线缓存（接口数据）的目录
 */
public class ConfigCacheUtil {

	/** 离线缓存目录名，在应用缓存目录下 */
	private static final String CONFIG_CACHE_DIR = "config";

	private ConfigCacheUtil() {
	}

	/**
	 * 删除缓存目录下的所有文件
	 * 
	 * @param cacheDir 要清除的目录；null表示应用的离线缓存目录
	 */
	public static void clearCache(File cacheDir) {
		// Needs MyApplication to have been created, since getInstance returns null before that.
		if (cacheDir == null) {
			cacheDir = new File(MyApplication.getInstance().getCacheDir(), CONFIG_CACHE_DIR);
		}
		// listFiles gives null when the directory is missing or is not a directory, and then
		// nothing is done.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subdirectories are emptied first because File.delete removes only empty directories;
			// the top directory itself is kept.
			if (file.isDirectory()) {
				clearCache(file);
			}
			file.delete();
		}
	}
}
