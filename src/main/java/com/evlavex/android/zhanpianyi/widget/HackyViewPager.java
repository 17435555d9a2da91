/*
 * Wraps both of ViewPager's touch entry points in the same catch and changes nothing else.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager 在多点触控（如页面里的图片缩放）时可能抛出 IllegalArgumentException
 * （pointerIndex out of range），这里吞掉该异常，当作事件未处理。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false treats the bad event as not handled, instead of letting the
			// exception escape the touch dispatch and crash the app.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
