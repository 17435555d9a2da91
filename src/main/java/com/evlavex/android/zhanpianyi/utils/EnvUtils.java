/*
 * Reads the app's version name and returns paths of cache subdirectories, creating a directory
 * when it is missing.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 应用版本与缓存目录
 */
public class EnvUtils {

	private EnvUtils() {
	}

	/**
	 * @return 版本名称，取不到时为""
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return 外部存储上的应用缓存子目录；没有外部存储时用内部缓存目录
	 */
	public static String getAppCacheStorageDir(Context context, String dirName) {
		File base = context.getExternalCacheDir();
		// getExternalCacheDir gives null when external storage is not available.
		if (base == null) {
			base = context.getCacheDir();
		}
		return makeDir(base, dirName);
	}

	/**
	 * @return 内部（私有）缓存子目录
	 */
	public static String getAppCachePrivateDir(Context context, String dirName) {
		return makeDir(context.getCacheDir(), dirName);
	}

	/**
	 * dirName is resolved under base, and mkdirs also creates any missing parent directories.
	 */
	private static String makeDir(File base, String dirName) {
		File dir = new File(base, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
