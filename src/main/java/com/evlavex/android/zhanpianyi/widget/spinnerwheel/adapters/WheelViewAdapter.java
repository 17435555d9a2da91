/*
 * Wheel data source; WheelVerticalView also asks for indices past either end and pads with spacers
 * when it gets null.
 */
package com.evlavex.android.zhanpianyi.widget.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据源：项数和每一项的视图。
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
