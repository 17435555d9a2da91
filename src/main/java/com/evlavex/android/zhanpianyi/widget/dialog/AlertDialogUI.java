/*
 * Wraps an AlertDialog whose window shows the dialog_alertdialog layout. The constructor shows the
 * dialog and looks up the title, message, two buttons and divider, and the setters then fill those
 * views in place.
 */
package com.evlavex.android.zhanpianyi.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 提示框：构造后即显示（调用方不再调用 show()），内容为 dialog_alertdialog 布局。
 * 标题和取消按钮默认隐藏，调用 setTitle / setNegativeButton 后才出现。
 */
public class AlertDialogUI {

	/**
	 * Package-private references, set once by the constructor after the window content is in
	 * place.
	 */
	Context context;
	AlertDialog ad;

	TextView titleView;
	TextView messageView;
	TextView btn_sure;
	TextView btn_cancle;
	View img_line;

	public AlertDialogUI(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// 先显示再设置内容：AlertDialog 第一次显示时会生成自己的内容，替换掉之前设置的布局。
		if (!ad.isShowing()) {
			ad.show();
		}
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_alertdialog);

		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		btn_sure = (TextView) window.findViewById(R.id.btn_sure);
		btn_cancle = (TextView) window.findViewById(R.id.btn_cancle);
		img_line = window.findViewById(R.id.img_line);
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Clicking runs only the given listener; the dialog stays open until dismiss is called.
	 */
	public void setPositiveButton(String str, View.OnClickListener listener) {
		btn_sure.setText(str);
		btn_sure.setOnClickListener(listener);
	}

	public void setNegativeButton(String str, View.OnClickListener listener) {
		// The divider appears together with the cancel button.
		img_line.setVisibility(View.VISIBLE);
		btn_cancle.setText(str);
		btn_cancle.setVisibility(View.VISIBLE);
		btn_cancle.setOnClickListener(listener);
	}

	public void dismiss() {
		// dismiss 的异常一律忽略，调用方无需先判断对话框状态。
		try {
			ad.dismiss();
		} catch (Exception e) {

		}
	}
}
