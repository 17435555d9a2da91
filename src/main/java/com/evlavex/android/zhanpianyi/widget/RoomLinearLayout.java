/*
 * Builds one room-type block on a hotel detail page. bindInfo clears the layout, inflates a header
 * with the room's name and its bed and area text, then adds one row per entry in the room's plans
 * list, each with a book button. Tapping a button starts HotelOrderActivity with the stay dates,
 * the hotel, that plan and that room, each wrapped by single into a one-element list, plus copies
 * of the whole rooms and roomTypes lists. Each listener captures the arguments given to bindInfo,
 * so changed data needs another bindInfo call, which rebuilds the rows.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.hotel.HotelOrderActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 酒店详情里的一个房型：房型名、床型面积，下面列出它的各个价格计划，每个计划可直接预订。
 */
public class RoomLinearLayout extends LinearLayout {

	/**
	 * Used to inflate the header and plan rows, and to build and start the booking intent when a
	 * button is clicked.
	 */
	private final Context mContext;

	public RoomLinearLayout(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
	}

	/**
	 * @param hotel     酒店（列表项）
	 * @param room      本房型，含 rid、name、bed、area 和 plans
	 * @param rooms     同一房型组里的全部房型（[0] 带 hotelsupplier）
	 * @param roomTypes 房型组（[0] 带 tm1、tm2）
	 */
	@SuppressWarnings("unchecked")
	public void bindInfo(final Map<String, Object> hotel, final Date beginDate, final Date endDate,
			final Map<String, Object> room, final List<Map<String, Object>> rooms,
			final List<Map<String, Object>> roomTypes) {
		// Clearing first lets the same view be bound again without stacking old headers and plan
		// rows.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with attachToRoot false so the header gets layout params for this layout, then
		// added explicitly below.
		View roomView = inflater.inflate(R.layout.listitem_roomtype, this, false);
		((TextView) roomView.findViewById(R.id.roomtype_name)).setText(String.valueOf(room.get("name")));
		((TextView) roomView.findViewById(R.id.roomtype_info)).setText(room.get("bed") + "  " + room.get("area"));
		LinearLayout plansContainer = (LinearLayout) roomView.findViewById(R.id.roomtype_plans_container);
		addView(roomView);

		List<Map<String, Object>> plans = (List<Map<String, Object>>) room.get("plans");
		// Without a plans list only the header is shown.
		if (plans == null) {
			return;
		}
		for (final Map<String, Object> plan : plans) {
			View planView = inflater.inflate(R.layout.listitem_roomtype_plan, plansContainer, false);
			((TextView) planView.findViewById(R.id.plan_name)).setText(String.valueOf(plan.get("planname")));
			((TextView) planView.findViewById(R.id.plan_breakfast)).setText(String.valueOf(plan.get("breakfast")));
			((TextView) planView.findViewById(R.id.plan_price)).setText("￥" + plan.get("avgprice"));
			Button book = (Button) planView.findViewById(R.id.plan_book);
			book.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HotelOrderActivity.class);
					intent.putExtra("beginDate", beginDate);
					intent.putExtra("endDate", endDate);
					// Single objects go over as one-element ArrayLists and the whole lists are
					// copied into new ArrayLists, so every extra except the dates is passed as an
					// ArrayList under these keys.
					intent.putExtra("HotelBaseVO", (Serializable) single(hotel));
					intent.putExtra("PlanList", (Serializable) single(plan));
					intent.putExtra("HotelRoomType", new ArrayList<Map<String, Object>>(rooms));
					intent.putExtra("HotelRoomItem", (Serializable) single(room));
					intent.putExtra("RoomType", new ArrayList<Map<String, Object>>(roomTypes));
					mContext.startActivity(intent);
				}
			});
			plansContainer.addView(planView);
		}
	}

	/**
	 * Wraps one map in a new one-element ArrayList, the list shape used for the hotel, plan and
	 * room extras.
	 */
	private static List<Map<String, Object>> single(Map<String, Object> map) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(map);
		return list;
	}
}
