/*
 * A self-reposting Runnable drives the scroll. While the flag is on, each step moves one pixel and
 * schedules the next 20 ms later, and the direction flips at either end.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自动缓慢滚动的 ScrollView：setScrolled(true) 后内容一步一像素地向下滚，到底后反向向上，
 * 如此往复；setScrolled(false) 停止。
 */
public class AutoScrollView extends ScrollView {

	/** 每一步的间隔（毫秒） */
	private static final long STEP_DELAY = 20;

	private boolean scrolled = false;
	private int direction = 1;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (!scrolled) {
				return;
			}
			// The scroll range is child height minus view height: 1200 and 800 give 400, about 8 s
			// per pass at one pixel each 20 ms.
			int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
			if (range > 0) {
				if (getScrollY() >= range) {
					direction = -1;
				} else if (getScrollY() <= 0) {
					direction = 1;
				}
				scrollBy(0, direction);
			}
			// Reposts even with nothing to scroll, so content that grows later starts moving.
			postDelayed(this, STEP_DELAY);
		}
	};

	public AutoScrollView(Context context) {
		super(context);
	}

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isScrolled() {
		return scrolled;
	}

	public void setScrolled(boolean scrolled) {
		this.scrolled = scrolled;
		// Dropping any queued step first keeps repeated setScrolled(true) calls from running two
		// chains at double speed.
		removeCallbacks(scrollStep);
		if (scrolled) {
			postDelayed(scrollStep, STEP_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollStep);
		super.onDetachedFromWindow();
	}
}
