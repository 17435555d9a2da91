/*
 * Prepares images for upload: decodes a file at reduced size and encodes a bitmap as JPEG bytes.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传图片用的压缩与转换
 */
public class ImageUtil {

	/** 压缩后的最大宽高 */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	/** JPEG质量 */
	private static final int QUALITY = 80;

	private ImageUtil() {
	}

	/**
	 * 按480x800缩小读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Doubles the sample size while one more halving would still leave at least 480 in width
		// or 800 in height. A 3000x4000 file goes 1, 2, 4 and decodes at 750x1000, so the result
		// stays under twice the limits.
		while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
				|| options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		// An unreadable file leaves the bounds at -1, so the sample size stays 1 and decodeFile
		// returns null.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 图片转为JPEG字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return out.toByteArray();
	}

	public static InputStream BytesToInStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}
}
