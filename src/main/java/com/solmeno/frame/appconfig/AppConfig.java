/*
 * Holds app-wide constants for text encoding, photo file naming and sizing, and an update-check
 * interval. Its helpers set up logging, choose a cache directory, build timestamped file paths in
 * it and report external storage size in megabytes. generateTmFile depends on getExternalCacheDir,
 * which takes its context from ApplicationUtil, so that context must exist before either is
 * called.
 */
package com.solmeno.frame.appconfig;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.navisdk.R;
import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.util.LogUtil;

import java.io.File;

/**
 * 客户端配置类
 */
public class AppConfig {
	public static final String ENCODING = "UTF-8";
	
	/** 拍照或者选择相册等获得的原图生成的jpg文件的前缀 */
	public static final String IMG_PREFIX = "img_";
	/** 拍照或者选择相册等获得的原图生成的jpg文件的后缀 */
	public static final String IMG_EXTENSION = ".jpg";

	/** 拍照或者选择相册等获得的的jpg原图缩放到的像素最大级数 */
	public static final int MAX_PHOTO_RESOLUTION = 960;

	/**
	 * One day in milliseconds: 1 × 24 × 3600 × 1000 = 86,400,000, which still fits in an int.
	 */
	public static final int CHECK_UPDATE_GAP = 1 * 24 * 3600 * 1000;
	

	/**
	 * 初始化应用级的组件配置，当前仅仅配置LogUtil
	 * 
	 * @param context
	 */
	public static void initConfigure(final Context context) {
		configLogUtil(context);
		
	}

	/**
	 * 通过对应的配置文件配置是否输出LOG
	 * 
	 * @param context
	 */
	private static void configLogUtil(final Context context) {
		LogUtil.init(context.getResources().getBoolean(R.style.RGRouteDescWinAnimation));
	}

	/**
	 * 获取外部缓存目录<br />
	 * 外部存储不可用时使用内部缓存目录。
	 * 
	 * @return
	 */
	public static String getExternalCacheDir() {
		final String cachePath;
		// External storage is tried when it is mounted or not removable. getExternalCacheDir can
		// still return null, so that case also falls back to the internal cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			if (ApplicationUtil.getApplicationContext().getExternalCacheDir() != null) {
				cachePath = ApplicationUtil.getApplicationContext().getExternalCacheDir().getPath();
			} else {
				cachePath = ApplicationUtil.getApplicationContext().getCacheDir().getPath();
			}
		} else {
			cachePath = ApplicationUtil.getApplicationContext().getCacheDir().getPath();
		}
		return cachePath;
	}

	/**
	 * 生成一个时间戳临时文件
	 * 
	 * @param prefix
	 *            前缀
	 * @param extension
	 *            后缀
	 * @return 文件
	 */
	public static File generateTmFile(final String prefix, final String extension) {
		final File sampleDir = new File(AppConfig.getExternalCacheDir());
		// Returns null instead of a path in a directory that cannot be written. The File is only a
		// path, and nothing is created on disk.
		if (!sampleDir.canWrite()) {
			return null;
		}
		// The name is prefix, then current milliseconds, then extension, so IMG_PREFIX and
		// IMG_EXTENSION give img_<millis>.jpg. A null prefix or extension becomes the text "null".
		return new File(sampleDir, new StringBuilder(String.valueOf(prefix)).append(System.currentTimeMillis()).append(extension)
				.toString());
	}
	//SD卡是否已挂载
	private static boolean ExistSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }
	//SD卡存储空间可用大小
	public static long getSDFreeSize(){
      //取得sdcard文件路径
      File path = Environment.getExternalStorageDirectory(); 
      StatFs sf = new StatFs(path.getPath()); 
      //获取单个数据块的大小(Byte)
      long blockSize = sf.getBlockSize(); 
      //空闲的数据块的数量
      long freeBlocks = sf.getAvailableBlocks();
      //返回SD卡空闲大小
      return (freeBlocks * blockSize)/1024 /1024; //单位MB
    }
	//SD卡存储大小
	public static long getSDAllSize(){
	  //取得SD卡文件路径
      File path = Environment.getExternalStorageDirectory(); 
      StatFs sf = new StatFs(path.getPath()); 
      //获取单个数据块的大小(Byte)
      long blockSize = sf.getBlockSize(); 
      //获取所有数据块数
      long allBlocks = sf.getBlockCount();
      //返回SD卡大小
      return (allBlocks * blockSize)/1024/1024; //单位MB
	}
}
