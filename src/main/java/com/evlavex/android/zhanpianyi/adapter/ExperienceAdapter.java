/*
 * Lists credit-log rows, each a map read under the keys "timestamp", "credit" and "type". Views
 * are recycled through a tag holder, and refreshData swaps in a new list and redraws.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.evlavex.android.zhanpianyi.R;

/**
 * 账户流水适配器: one row per credit log (timestamp, credit, type).
 */
public class ExperienceAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, Object>> datas;

	public ExperienceAdapter(Activity activity, List<Map<String, Object>> datas) {
		this.activity = activity;
		this.datas = datas;
	}

	/**
	 * Keeps the caller's list reference as given. The caller must call this again to show a
	 * different list.
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// The row is inflated with no parent and reused afterwards through its tag.
			convertView = LayoutInflater.from(activity).inflate(R.layout.expense_adapter_item, null);
			mHolder = new ViewHolder();
			mHolder.date = (TextView) convertView.findViewById(R.id.expense_1);
			mHolder.money = (TextView) convertView.findViewById(R.id.expense_2);
			mHolder.type = (TextView) convertView.findViewById(R.id.expense_3);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> mDataMap = datas.get(position);
		// Concatenating with "" turns each value into text. A missing key shows as the text
		// "null".
		mHolder.date.setText("" + mDataMap.get("timestamp"));
		mHolder.money.setText("" + mDataMap.get("credit"));
		mHolder.type.setText("" + mDataMap.get("type"));
		return convertView;
	}

	/**
	 * Caches the three TextViews so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView date;
		TextView money;
		TextView type;
	}
}
