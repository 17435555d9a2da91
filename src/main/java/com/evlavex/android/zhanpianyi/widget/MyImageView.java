/*
 * Starts every instance with a Boolean false tag, so callers can read the tag as the current
 * on/off state.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击切换状态的图片按钮（如收藏），当前状态记在tag里（Boolean）
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setTag(false);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTag(false);
	}
}
