/*
 * Shows one equal-width title per TabInfo above a ViewPager and draws an underline that follows
 * the pager. init must come first: it builds the titles, tags each with its index and wires
 * clicks, which select the title and switch the pager page. The owner feeds the pager's scroll in
 * pixels to onScroll, and dispatchDraw scales that from page width to title width to place the
 * underline.
 */
package com.evlavex.android.zhanpianyi.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;

/**
 * ViewPager上方的标题栏：每个Tab一个标题，点击切换页面，下方的指示线随页面滑动
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {

	private ArrayList<TabInfo> tabs;
	private ViewPager pager;
	private int currentTab;
	/** ViewPager的滚动位置（像素） */
	private int scroll;
	private final Paint linePaint = new Paint();
	private final int lineHeight;

	public TitleIndicator(Context context) {
		this(context, null);
	}

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		linePaint.setColor(getResources().getColor(R.color.color_tab_text_checked));
		lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 按Tab集合生成标题，并与ViewPager关联
	 */
	public void init(ArrayList<TabInfo> tabs, ViewPager pager, int defaultTab) {
		this.tabs = tabs;
		this.pager = pager;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabs.size(); i++) {
			TextView title = (TextView) inflater.inflate(R.layout.tab_item, this, false);
			title.setText(tabs.get(i).getName());
			title.setTag(i);
			title.setOnClickListener(this);
			addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setDefaultTab(defaultTab);
	}

	public void setDefaultTab(int index) {
		setCurrentTab(index);
		if (pager != null) {
			// Puts the underline straight on the tab without waiting for a scroll callback; if the
			// pager has not been laid out its width is 0, and dispatchDraw then falls back to
			// currentTab.
			scroll = (pager.getWidth() + pager.getPageMargin()) * index;
		}
		invalidate();
	}

	/**
	 * 选中第index个标题
	 */
	public void setCurrentTab(int index) {
		// Out-of-range indices, and calls made before init, leave the selection unchanged.
		if (tabs == null || index < 0 || index >= tabs.size()) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i);
			title.setSelected(i == index);
			title.setTextColor(getResources().getColor(i == index ? R.color.color_tab_text_checked
					: R.color.color_tab_text_normal));
		}
		invalidate();
	}

	/**
	 * ViewPager滚动到scroll像素时移动指示线
	 */
	public void onScroll(int scroll) {
		this.scroll = scroll;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		setCurrentTab(index);
		if (pager != null) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (tabs == null || tabs.isEmpty()) {
			return;
		}
		float tabWidth = (float) getWidth() / tabs.size();
		float left;
		int page = pager == null ? 0 : pager.getWidth() + pager.getPageMargin();
		if (page > 0) {
			// Example: a 360px bar with 3 tabs gives 120px per tab; with 720px pages and no
			// margin, scroll 1080 puts the line at 180, halfway between the second and third
			// titles.
			left = tabWidth * scroll / page;
		} else {
			left = tabWidth * currentTab;
		}
		canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
	}
}
