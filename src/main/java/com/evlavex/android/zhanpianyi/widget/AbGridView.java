/*
 * Overrides only measuring; scrolling and adapters stay GridView's own.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 或列表条目里用的 GridView：按全部格子的高度展开，自身不滚动。
 */
public class AbGridView extends GridView {

	public AbGridView(Context context) {
		super(context);
	}

	public AbGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shifted right by two is
		// the largest size it can hold. AT_MOST with that size lets the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
