/*
 * Overrides only measuring; scrolling and adapters stay ListView's own.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里用的 ListView：按全部条目的高度展开，自身不滚动。
 */
public class AbListView extends ListView {

	public AbListView(Context context) {
		super(context);
	}

	public AbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shifted right by two is
		// the largest size it can hold. AT_MOST with that size lets the list measure every item.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
