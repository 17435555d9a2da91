/*
 * Makes every scroll last 400 ms whatever distance or duration the caller asks for, using the
 * interpolator given at construction; both startScroll forms replace the duration with that fixed
 * time.
 */
package com.solmeno.circle.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，翻页速度不随距离变化
 */
public class FixedSpeedScroller extends Scroller {

	private static final int DURATION = 400;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
