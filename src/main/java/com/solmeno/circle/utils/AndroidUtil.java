/*
 * Android helpers for reading the default display's pixel width from an Activity and for hiding
 * the soft keyboard from a dialog.
 */
package com.solmeno.circle.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * 收起对话框里当前焦点的软键盘
	 */
	public static void hideKeyboard(Dialog dialog) {
		View focus = dialog.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard by, so nothing
		// happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
