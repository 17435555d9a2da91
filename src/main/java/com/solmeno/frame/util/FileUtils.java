/*
 * Shrinks, turns and rewrites an image file as JPEG. A bounds-only decode picks a power-of-two
 * sample size, and a second decode loads the reduced bitmap. A matrix then scales the long side
 * down to AppConfig.MAX_PHOTO_RESOLUTION and rotates by the EXIF orientation. The result is
 * compressed at quality 90 into dst. Each bitmap created here is recycled before returning.
 */
package com.solmeno.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solmeno.frame.appconfig.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 读取图片src，缩放到最长边不超过AppConfig.MAX_PHOTO_RESOLUTION，按EXIF方向转正后存为JPEG文件dst
	 * （src与dst可以是同一个文件）。
	 *
	 * @return 是否保存成功
	 */
	public static boolean decodeSaveAndAdjustOrientation(Context context, File src, File dst) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and decodes no pixels.
		options.inJustDecodeBounds = true;
		decode(src, options);
		int sample = 1;
		// Doubles the sample while the halved long side stays at or above the limit. Example: with
		// a limit of 1000 and a 4000 px side, 2000 and 1000 pass, 500 fails, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= AppConfig.MAX_PHOTO_RESOLUTION) {
			sample *= 2;
		}
		// New options turn inJustDecodeBounds off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(src, options);
		if (bitmap == null) {
			LogUtil.w("FileUtils", "decode failed: " + src);
			return false;
		}

		Matrix matrix = new Matrix();
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling divides only by powers of two, so the bitmap can still exceed the limit.
		// Example: a 1500 px side with a limit of 1000 scales by about 0.667.
		if (longSide > AppConfig.MAX_PHOTO_RESOLUTION) {
			float scale = AppConfig.MAX_PHOTO_RESOLUTION / (float) longSide;
			matrix.postScale(scale, scale);
		}
		// Reads the EXIF data from src before anything is written to dst.
		int degree = readDegree(src);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		// Skips the copy when there is nothing to scale or rotate.
		if (!matrix.isIdentity()) {
			Bitmap adjusted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the same object. Recycling it then would destroy the result.
			if (adjusted != bitmap) {
				bitmap.recycle();
				bitmap = adjusted;
			}
		}

		FileOutputStream out = null;
		try {
			// dst is opened only after src has been fully decoded and its EXIF read, which is why
			// src and dst may be the same file.
			out = new FileOutputStream(dst);
			// A file that can't be opened raises FileNotFoundException, an IOException, and ends
			// up as false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.w("FileUtils", "save failed: " + dst + " " + e.getMessage());
			return false;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the file can't be opened. In bounds-only mode it returns null even on
	 * success, having filled in the options.
	 */
	private static Bitmap decode(File file, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图片EXIF中记录的旋转角度，读不到时为0
	 */
	private static int readDegree(File file) {
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			// A missing tag reads as normal. Mirrored orientations also fall to the default and
			// return 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
