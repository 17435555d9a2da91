/*
 * Shows five rows, adapter indices current-2 to current+2, rebuilt whenever the current item
 * changes; a null row past either end becomes a blank spacer so the current item stays centred.
 * Tapping a row selects it, and a vertical drag moves the selection about one item per 40dp of
 * travel.
 */
package com.evlavex.android.zhanpianyi.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.evlavex.android.zhanpianyi.R;

/**
 * 竖直滚轮：当前项居中，上下各露出两项；上下拖动按项高换项，点一下某项就选中它。
 */
public class WheelVerticalView extends AbstractWheel {

	private static final int VISIBLE_ITEMS = 5;

	private float mDownY;
	private int mDownItem;
	private boolean mMoved;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void rebuildItems() {
		removeAllViews();
		if (mViewAdapter == null) {
			return;
		}
		int half = VISIBLE_ITEMS / 2;
		for (int i = mCurrentItemIdx - half; i <= mCurrentItemIdx + half; i++) {
			View item = mViewAdapter.getItem(i, null, this);
			if (item == null) {
				// 首尾之外留空位，让当前项始终居中
				item = new View(getContext());
				item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
			} else {
				final int index = i;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
				item.setAlpha(i == mCurrentItemIdx ? 1f : 0.4f);
				if (i == mCurrentItemIdx) {
					item.setBackgroundResource(R.color.wheel_selected_bg);
				}
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
		}
	}

	private int itemHeight() {
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded here too, because once a drag is intercepted
			// onTouchEvent gets only the later moves, not this down event.
			mDownY = ev.getY();
			mDownItem = mCurrentItemIdx;
			mMoved = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > itemHeight() / 4f) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownItem = mCurrentItemIdx;
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Steps count from the down point: a 1.6-row upward drag rounds to 2, selecting two
			// items on. mMoved keeps tracking after the first step, so dragging back returns to
			// mDownItem.
			int steps = Math.round((mDownY - event.getY()) / itemHeight());
			if (steps != 0 || mMoved) {
				mMoved = true;
				if (mDownItem + steps != mCurrentItemIdx) {
					setCurrentItem(mDownItem + steps);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
