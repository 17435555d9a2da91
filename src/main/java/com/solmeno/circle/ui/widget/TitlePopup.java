/*
 * Builds a horizontal bar of equally wide text buttons, one per ActionItem, and shows it just left
 * of an anchor view. addAction adds the item and its TextView to two lists in step, so one index
 * finds both. It also wires a click that closes the popup and then reports the item with that
 * index, and hooks the item so setItemTv updates the view.
 */
package com.solmeno.circle.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态右侧的操作条（评 / 赞 / 分享）：在按钮左边横向弹出，点一项后收起
 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	interface ActionListener {
		void onTitleChanged(ActionItem item);
	}

	private final Context context;
	private final LinearLayout container;
	private final List<ActionItem> actions = new ArrayList<ActionItem>();
	private final List<TextView> actionViews = new ArrayList<TextView>();
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundResource(R.drawable.circle_action_bar_bg);
		setContentView(container);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addAction(final ActionItem action) {
		// Taken before the add, so the first item reports position 0.
		final int position = actions.size();
		actions.add(action);
		final TextView view = new TextView(context);
		view.setText(action.mTitle);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(context.getResources().getColor(R.color.circle_white));
		view.setTextSize(14);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes on every click, before the listener runs and even if no
				// listener is set.
				dismiss();
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(action, position);
				}
			}
		});
		action.listener = new ActionListener() {
			@Override
			public void onTitleChanged(ActionItem item) {
				view.setText(item.mTitle);
			}
		};
		actionViews.add(view);
		// Zero width with weight 1 splits the popup's width equally among the items.
		container.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public ActionItem getAction(int position) {
		return actions.get(position);
	}

	/**
	 * 显示第position项的TextView
	 */
	public View getActionView(int position) {
		return actionViews.get(position);
	}

	/**
	 * 在anchor左边、与它上下居中的位置弹出
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup's right edge meets the anchor's left edge. Vertically, an anchor at y=500 that
		// is 40px tall, with a 60px popup, gives 500 + (40-60)/2 = 490.
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - getWidth(),
				location[1] + (anchor.getHeight() - getHeight()) / 2);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.itemOnClickListener = listener;
	}
}
