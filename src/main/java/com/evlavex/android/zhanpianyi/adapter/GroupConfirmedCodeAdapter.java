/*
 * Lists the consumption confirmation codes of an order, one row per map. Rows are numbered from 1
 * by position, each code is formatted with StringUtils.splitby4, and its statusDesc is shown in
 * parentheses. The status is compared as the text "0.0", which matches a status stored as the
 * Double 0.0 and shows in blue; every other value shows in gray. The cached size must be kept in
 * step with refreshData.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class GroupConfirmedCodeAdapter extends BaseAdapter {

	private String TAG = GroupAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Row count cached by the constructor and refreshData.
	 */
	private int size;
	public BitmapUtils bitmapUtils;

	public GroupConfirmedCodeAdapter(Activity activity,List<Map<String, Object>> datas) {
		MyLog.v(TAG, "GroupAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
	}

	/**
	 * Swaps in a new list, recomputes size and redraws; a null list throws.
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		this.size = datas.size();
		notifyDataSetChanged();
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		final Map<String, Object> dataMap = datas.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_confirmed_code, null);
			holder = new Holder();
			holder.confirmedIndex = (TextView) convertView.findViewById(R.id.confirmed_index);
			holder.xiaofeiqueren = (TextView) convertView.findViewById(R.id.xiaofeiqueren);
			holder.xiaofeiquerenStates = (TextView) convertView.findViewById(R.id.xiaofeiqueren_states);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (datas.size() == 1 && ("" + dataMap.get("status")).equals("0.0")) {
			holder.xiaofeiquerenStates.setVisibility(View.VISIBLE);
		} else {
			holder.xiaofeiquerenStates.setVisibility(View.VISIBLE);
		}
		// Position 0 is shown with the suffix 1.
		holder.confirmedIndex.setText("消费确认码" + (position + 1));
		// The "code" value must be a String, or the cast throws.
		holder.xiaofeiqueren.setText(StringUtils.splitby4((String) dataMap.get("code")));
		// String concatenation, so a missing statusDesc is shown as "(null)".
		holder.xiaofeiquerenStates.setText("(" + dataMap.get("statusDesc") + ")");
		// Only a status whose string form is exactly "0.0" is highlighted; an Integer 0 would give
		// "0" and fall through to gray.
		if (("" + dataMap.get("status")).equals("0.0")) {
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.text_blue));
		} else {
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.text_gray4));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
			}
		});

		return convertView;
	}

	/**
	 * Caches the three text views of a row so that recycled rows skip the lookups.
	 */
	private final class Holder {
		TextView confirmedIndex,xiaofeiqueren, xiaofeiquerenStates;;
	}

}
