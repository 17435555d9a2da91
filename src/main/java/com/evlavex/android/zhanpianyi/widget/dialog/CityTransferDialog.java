/*
 * A dialog asking whether to switch to the located city, with its message built from the
 * city_transfer_message string and the city name.
 */
package com.evlavex.android.zhanpianyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 定位到的城市与当前城市不同时，询问是否切换到该城市。
 * 确定（R.id.ok）和取消（R.id.cancel）的点击交给 activity 自己的 onClick 处理。
 */
public class CityTransferDialog extends Dialog {

	public CityTransferDialog(Context activity, String city) {
		super(activity, R.style.CustomDialog);
		setContentView(R.layout.dialog_transer_city);
		((TextView) findViewById(R.id.message)).setText(
				activity.getString(R.string.city_transfer_message, city));
		// The context must implement View.OnClickListener or this cast throws ClassCastException;
		// one listener serves both buttons, so it has to tell them apart by view id.
		View.OnClickListener listener = (View.OnClickListener) activity;
		findViewById(R.id.ok).setOnClickListener(listener);
		findViewById(R.id.cancel).setOnClickListener(listener);
	}
}
