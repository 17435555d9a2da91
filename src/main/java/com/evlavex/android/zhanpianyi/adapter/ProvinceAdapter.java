/*
 * Lists provinces already sorted by getSortLetters. A row shows its letter header only when it is
 * the first row or its letter differs from the row above, so each run of equal letters gets one
 * header.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.models.mine.ZpyProvince;

import java.util.List;

/**
 * 省份列表: 按首字母排好序的省份,每组第一行显示字母
 */
public class ProvinceAdapter extends BaseAdapter {
	private List<ZpyProvince> list;
	private LayoutInflater inflater;

	public ProvinceAdapter(Context context, List<ZpyProvince> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.province_item, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.province_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.province_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String letter = list.get(position).getSortLetters();
		// Example with letters "A", "A", "B". Row 0 shows A, row 1 hides its header, and row 2
		// shows B. This relies on equal letters being adjacent in the list.
		if (position == 0 || !letter.equals(list.get(position - 1).getSortLetters())) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * Caches the header and name views for recycled rows.
	 */
	static class ViewHolder {
		TextView letter;
		TextView name;
	}
}
