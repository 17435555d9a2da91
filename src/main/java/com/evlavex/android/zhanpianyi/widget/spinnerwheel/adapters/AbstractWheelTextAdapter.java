/*
 * Builds a text row per index for a wheel, returning null outside 0 to getItemsCount() - 1. The
 * row is convertView if given, else inflated from itemResourceId or a plain TextView, and
 * getItemText fills the TextView named by itemTextResourceId.
 */
package com.evlavex.android.zhanpianyi.widget.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字为项的滚轮适配器：每一项从 itemResourceId 布局生成（NO_RESOURCE 时直接用 TextView），
 * 文字写进 itemTextResourceId 指向的 TextView（NO_RESOURCE 时布局本身就是 TextView）。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 表示未指定资源 */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResourceId == NO_RESOURCE ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		// With NO_RESOURCE as text id the row itself is cast to TextView; with an id the row
		// lacks, findViewById gives null and the text is skipped.
		TextView textView = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text from getItemText is shown as an empty string.
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}
}
