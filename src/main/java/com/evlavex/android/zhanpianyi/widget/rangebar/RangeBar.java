/*
 * Draws a bar with mTickCount evenly spaced ticks and two round thumbs, each snapped to a tick,
 * and lets the user drag them. barLeft, tickDistance and xOf map an index to an x position for
 * onDraw, and nearestIndex maps a touch x back to an index. onTouchEvent picks the thumb to drag
 * on ACTION_DOWN, and moveThumb moves only that one while keeping mLeftIndex no greater than
 * mRightIndex. Callers read the indices through the getters; nothing is notified when they change.
 */
package com.evlavex.android.zhanpianyi.widget.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlavex.android.zhanpianyi.R;

/**
 * 区间滑杆：一条有 tickCount 个刻度的横杆，左右两个滑块各停在一个刻度上，左滑块不会越过右滑块。
 */
public class RangeBar extends View {

	/**
	 * Kept when the tickCount attribute is missing or is 1 or less, so tickDistance never divides
	 * by zero.
	 */
	private static final int DEFAULT_TICK_COUNT = 3;

	private int mTickCount = DEFAULT_TICK_COUNT;
	private int mLeftIndex;
	private int mRightIndex = DEFAULT_TICK_COUNT - 1;
	/** 正在拖动的滑块：0 无，1 左，2 右 */
	private int mDragging;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mConnectingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mThumbRadius;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mThumbRadius = 12 * density;
		int barColor = getResources().getColor(R.color.rangebar_bar);
		int lineColor = getResources().getColor(R.color.rangebar_connecting_line);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
			int tickCount = ta.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
			if (tickCount > 1) {
				mTickCount = tickCount;
				mRightIndex = tickCount - 1;
			}
			barColor = ta.getColor(R.styleable.RangeBar_barColorRangeBar, barColor);
			lineColor = ta.getColor(R.styleable.RangeBar_connectingLineColor, lineColor);
			ta.recycle();
		}
		mBarPaint.setColor(barColor);
		mBarPaint.setStrokeWidth(2 * density);
		mConnectingPaint.setColor(lineColor);
		mConnectingPaint.setStrokeWidth(4 * density);
		mThumbPaint.setColor(getResources().getColor(R.color.rangebar_thumb));
	}

	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		if (leftThumbIndex < 0 || rightThumbIndex >= mTickCount || leftThumbIndex > rightThumbIndex) {
			throw new IllegalArgumentException("A thumb index is out of bounds.");
		}
		mLeftIndex = leftThumbIndex;
		mRightIndex = rightThumbIndex;
		invalidate();
	}

	public int getLeftIndex() {
		return mLeftIndex;
	}

	public int getRightIndex() {
		return mRightIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mThumbRadius * 3);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float barLeft() {
		return getPaddingLeft() + mThumbRadius;
	}

	/**
	 * Pixels between neighbouring ticks: the width minus padding and one thumb radius at each end,
	 * split into mTickCount - 1 gaps. Example: width 300, no padding, radius 24 and 3 ticks give
	 * (300 - 24 - 24) / 2 = 126, so the ticks sit at 24, 150 and 276.
	 */
	private float tickDistance() {
		return (getWidth() - getPaddingRight() - mThumbRadius - barLeft()) / (mTickCount - 1);
	}

	private float xOf(int index) {
		return barLeft() + index * tickDistance();
	}

	private int nearestIndex(float x) {
		// Rounds to the closest tick and clamps to the ends, so touches beyond the bar land on the
		// first or last tick. With the numbers above, x = 100 gives round(76 / 126) = 1.
		int index = Math.round((x - barLeft()) / tickDistance());
		return Math.max(0, Math.min(mTickCount - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(barLeft(), y, xOf(mTickCount - 1), y, mBarPaint);
		for (int i = 0; i < mTickCount; i++) {
			canvas.drawLine(xOf(i), y - mThumbRadius / 2, xOf(i), y + mThumbRadius / 2, mBarPaint);
		}
		canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mConnectingPaint);
		canvas.drawCircle(xOf(mLeftIndex), y, mThumbRadius, mThumbPaint);
		canvas.drawCircle(xOf(mRightIndex), y, mThumbRadius, mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 拿起离按下点更近的滑块；两个滑块重合时按方向决定
			float dl = Math.abs(x - xOf(mLeftIndex));
			float dr = Math.abs(x - xOf(mRightIndex));
			// When the thumbs share a tick the distances are equal, so a press left of them takes
			// the left thumb and any other press takes the right one, letting either move away
			// from the other.
			if (dl < dr || (dl == dr && x < xOf(mLeftIndex))) {
				mDragging = 1;
			} else {
				mDragging = 2;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveThumb(x);
			mDragging = 0;
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		default:
			return false;
		}
	}

	/**
	 * With mDragging at 0 nothing moves and the view is only redrawn. The dragged thumb is clamped
	 * against the other, so dragging the left thumb past the right stops it on the right thumb's
	 * tick instead of swapping them.
	 */
	private void moveThumb(float x) {
		int index = nearestIndex(x);
		if (mDragging == 1) {
			mLeftIndex = Math.min(index, mRightIndex);
		} else if (mDragging == 2) {
			mRightIndex = Math.max(index, mLeftIndex);
		}
		invalidate();
	}
}
