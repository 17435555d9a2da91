/*
 * The list and the selected index are the whole model. onDraw lays texts out around the view's
 * centre from that index, and touch handling changes it only through select. select ignores
 * out-of-range or unchanged indexes and notifies the listener otherwise.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of texts. The selected text sits in the middle (at first the middle one of the data);
 * dragging or tapping a neighbour selects another and tells the listener.
 */
public class PickerView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownY;
	private int mDownSelected;
	private boolean mDragged;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Rows are twice the text size: 16 sp at scaled density 2 gives 32 px text and 64 px rows,
		// so the preferred height is 320 px.
		mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		// Selection resets to the middle: 7 items select index 3, an empty list index 0.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	private void select(int index) {
		if (index < 0 || index >= mDataList.size() || index == mCurrentSelected) {
			return;
		}
		mCurrentSelected = index;
		invalidate();
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	private int itemHeight() {
		return (int) (mPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		// Half of ascent plus descent is the offset from baseline to text middle; subtracting it
		// centres each text on its row.
		float baseline = (mPaint.descent() + mPaint.ascent()) / 2;
		for (int i = 0; i < mDataList.size(); i++) {
			int offset = i - mCurrentSelected;
			// Only two rows on either side of the selection are drawn.
			if (Math.abs(offset) > VISIBLE_ITEMS / 2) {
				continue;
			}
			mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mDataList.get(i), getWidth() / 2f, centerY + offset * itemHeight() - baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownSelected = mCurrentSelected;
				mDragged = false;
				// Stops a scrolling parent from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Steps truncate toward zero and are measured from the press, not the last move.
				// Dragging up 130 px with 64 px rows gives 2, two items later.
				int steps = (int) ((mDownY - event.getY()) / itemHeight());
				if (steps != 0) {
					mDragged = true;
				}
				select(Math.max(0, Math.min(mDataList.size() - 1, mDownSelected + steps)));
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragged) {
					// A tap picks the row under the finger: 70 px below the centre with 64 px rows
					// rounds 1.09 to 1, the next item.
					int offset = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
					select(Math.max(0, Math.min(mDataList.size() - 1, mCurrentSelected + offset)));
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
