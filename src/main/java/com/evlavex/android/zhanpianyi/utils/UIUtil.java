/*
 * Static helpers for screens: reading an EditText, decoding a downsampled local image, converting
 * dp to pixels and showing a dialog or toast.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;


import java.io.File;

/**
 * 界面工具
 */
public class UIUtil {

	private UIUtil() {
	}

	/**
	 * @return 输入框的文字，没有文字时为""
	 */
	public static String getEditTextSafe(EditText editText) {
		Editable text = editText.getText();
		return text == null ? "" : text.toString();
	}

	/**
	 * 按采样率读取本地图片
	 * 
	 * @return 图片；路径为空、文件不存在或无法解码时为null
	 */
	public static Bitmap loadBitmapFromLocalWithSampleSize(String path, int sampleSize) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 4 decodes about a quarter of the width and height, a sixteenth of the pixels.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * dp转为像素
	 */
	public static int Dp2Px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 弹出只有确定按钮的提示框
	 */
	public static void alert(Context context, String message) {
		// The OK button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showToasts(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
