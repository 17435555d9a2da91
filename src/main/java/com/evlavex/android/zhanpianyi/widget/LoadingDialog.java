/*
 * A Dialog whose content is the loading layout; the theme, passed by the caller, sets its look.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.app.Dialog;
import android.content.Context;

import com.evlavex.android.zhanpianyi.R;

/**
 * 请求进行中显示的加载框：转圈和“加载中...”。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
	}
}
