/*
 * Gives pressed feedback through setPressed instead of a state-list background.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 标题栏等处用的按钮：按下时变暗，松开恢复。
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Half opacity while pressed; this also overrides any alpha set elsewhere each time the
		// pressed state changes.
		setAlpha(pressed ? 0.5f : 1f);
	}
}
