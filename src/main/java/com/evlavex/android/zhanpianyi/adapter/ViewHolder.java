/*
 * Holds the image view of one picture list row for reuse.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.widget.ImageView;

/**
 * 图片列表一行的控件
 */
public class ViewHolder {
	public ImageView iv;
}
