/*
 * Keeps a wheel's adapter and current index, and calls the subclass's rebuildItems after each
 * change so the children match it.
 */
package com.evlavex.android.zhanpianyi.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evlavex.android.zhanpianyi.widget.spinnerwheel.adapters.WheelViewAdapter;

/**
 * 滚轮的公共部分：数据源和当前项。子类决定怎样摆放和拨动各项。
 */
public abstract class AbstractWheel extends LinearLayout {

	protected WheelViewAdapter mViewAdapter;
	protected int mCurrentItemIdx;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		// A new adapter always starts at its first item.
		mCurrentItemIdx = 0;
		rebuildItems();
	}

	public int getCurrentItem() {
		return mCurrentItemIdx;
	}

	public void setCurrentItem(int index) {
		// Ignored without an adapter or with no items; otherwise clamped, so with 5 items index 7
		// becomes 4 and -2 becomes 0.
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mViewAdapter.getItemsCount();
		mCurrentItemIdx = Math.max(0, Math.min(count - 1, index));
		rebuildItems();
	}

	/** 按当前项重新摆放可见的各项 */
	protected abstract void rebuildItems();
}
