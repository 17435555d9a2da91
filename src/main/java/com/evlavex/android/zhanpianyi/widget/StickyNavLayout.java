/*
 * A vertical LinearLayout that expects three children, a top view, a navigation bar and content,
 * and scrolls itself by at most the top view's height. onMeasure makes the content exactly as tall
 * as the layout minus the nav bar. onInterceptTouchEvent takes a vertical drag from the children
 * while the top view can still move in that direction. onTouchEvent then scrolls by the finger's
 * movement, and scrollTo clamps every scroll to that range.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 竖直排列：顶部视图、导航栏、内容。向上拖动时先把顶部视图滚出屏幕，导航栏停在顶端，
 * 内容区域占满导航栏以下的高度；向下拖动时先把顶部视图拉回。
 */
public class StickyNavLayout extends LinearLayout {

	/**
	 * Distance a finger must move before a drag is taken from the children.
	 */
	private final int touchSlop;
	private float lastY;
	private boolean dragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 顶部视图的高度，即最多能滚动的距离 */
	private int topHeight() {
		// 0 without children, which pins scrolling at 0.
		return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() < 3) {
			return;
		}
		// 内容区域高度 = 本布局高度 - 导航栏高度，顶部视图滚出后正好铺满
		View nav = getChildAt(1);
		View content = getChildAt(2);
		// For example a layout of 800 with nav 100 and top 300 gives content 700 and a measured
		// total of 1100, leaving 300 to scroll.
		int height = MeasureSpec.getSize(heightMeasureSpec) - nav.getMeasuredHeight();
		if (height > 0 && content.getMeasuredHeight() != height) {
			content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() + nav.getMeasuredHeight() + height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			// Upward drags are taken only while the top view is not fully hidden, downward ones
			// only while it is partly hidden; otherwise the child keeps the gesture.
			if (Math.abs(dy) > touchSlop
					&& ((dy < 0 && getScrollY() < topHeight()) || (dy > 0 && getScrollY() > 0))) {
				dragging = true;
				// Restarting lastY here keeps the slop distance out of the first scroll step.
				lastY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Claiming the down event lets later moves arrive here when no child took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// A finger moving up gives negative dy and a positive scroll, hiding more of the top
			// view.
			scrollBy(0, (int) -dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging || super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// View.scrollBy also goes through here, so every scroll stays between 0 and the top view's
		// height.
		super.scrollTo(x, Math.max(0, Math.min(y, topHeight())));
	}
}
