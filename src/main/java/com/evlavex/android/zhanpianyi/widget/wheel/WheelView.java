/*
 * Draws the adapter's items as rows of text around currentItem: the current row in black at the
 * vertical center, and visibleItems/2 gray rows on each side. Touches become setCurrentItem calls.
 * Measuring, drawing and touch handling all use getItemHeight, which depends only on the text
 * size. setCurrentItem is the only place currentItem changes: it checks the index against the
 * adapter, tells each listener the old and new index, then redraws. With no adapter set, the count
 * is 0 and every index is refused.
 */
package com.evlavex.android.zhanpianyi.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlavex.android.zhanpianyi.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle, the neighbours above and below.
 * Dragging turns the wheel by whole items; a tap on a neighbour makes it current.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Touch state kept from ACTION_DOWN to ACTION_UP: the start y, the item that was current then,
	 * and whether the finger has crossed a whole row.
	 */
	private float downY;
	private int downItem;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// Twice the text size: 16sp at a scaled density of 2 gives 32px text and 64px rows.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
		int half = visibleItems / 2;
		// With visibleItems 5, half is 2, so rows currentItem-2 through currentItem+2 are tried;
		// indices past either end get null from the adapter and stay blank.
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(i);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(text.toString(), getWidth() / 2f, centerY + (i - currentItem) * itemHeight - baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downItem = currentItem;
				dragged = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up selects later items. The division truncates, so with 64px
				// rows a 100px upward move is 1 step and a 60px move is 0; the result is counted
				// from downItem and clamped to the list ends.
				int steps = (int) ((downY - event.getY()) / getItemHeight());
				if (steps != 0) {
					dragged = true;
				}
				setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, downItem + steps)));
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragged) {
					// A tap picks the row under the finger: 70px below center with 64px rows
					// rounds to +1, and a tap within half a row of center rounds to 0 and changes
					// nothing.
					int offset = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
					setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, currentItem + offset)));
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
