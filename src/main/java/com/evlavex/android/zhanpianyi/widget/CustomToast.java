/*
 * Shows a short centred toast built from the app's own layout, with the given icon drawn above the
 * text.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavex.android.zhanpianyi.R;

/**
 * 带图标的提示：图标在文字上方，显示在屏幕中央。
 */
public class CustomToast {

	/**
	 * @param iconRes 图标（toast_right / toast_worning / toast_error）
	 * @param text    提示文字，可为 null（服务器没有给出信息时）
	 */
	public static void show(Context context, int iconRes, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_toast);
		// Only the top slot is set, which puts the icon above the text at its intrinsic size.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		textView.setText(text);

		// The toast takes the application context rather than the caller's.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
