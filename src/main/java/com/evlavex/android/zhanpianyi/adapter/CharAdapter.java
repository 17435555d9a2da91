/*
 * Backs the letter index beside a city list. Row i is a centred TextView showing chars[i], and
 * recycled rows are reused.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 城市列表右侧的索引：第i行显示第i个字符串
 */
public class CharAdapter extends BaseAdapter {

	private final Context context;
	private final String[] chars;

	public CharAdapter(Context context, String[] chars) {
		this.context = context;
		this.chars = chars;
	}

	@Override
	public int getCount() {
		return chars.length;
	}

	@Override
	public Object getItem(int position) {
		return chars[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always TextViews that this adapter created, so the cast holds.
		// Gravity and size are set only on creation.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(12);
		}
		// The text is set on every bind, because a recycled view still shows its previous row.
		textView.setText(chars[position]);
		return textView;
	}
}
