/*
 * A hotel city list grouped by the first character of sortLetters. Each group's first row shows a
 * header. It uses '$' for history, '*' for hot cities and letters otherwise. As a SectionIndexer,
 * it uses that character's code as the section number. getPositionForSection finds a group's first
 * row by a linear scan, and getView compares that row with the current one to decide whether to
 * show the header.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.models.hotel.RegionForHotel;

import java.util.List;

/**
 * 酒店城市列表：按 sortLetters 分组（$ 历史、* 热门、A-Z、#），每组第一行显示组名。
 */
public class HotelCitySortAdapter extends BaseAdapter implements SectionIndexer {

	private List<RegionForHotel> list;
	private final Context mContext;

	public HotelCitySortAdapter(Context mContext, List<RegionForHotel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 列表数据变化时调用此方法更新列表
	 */
	public void updateListView(List<RegionForHotel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RegionForHotel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.city_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		RegionForHotel region = list.get(position);

		// 该行是本组第一行时显示组名
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(sectionName(region.sortLetters));
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(region.nameInHanzi);
		return view;
	}

	/**
	 * Turns the two marker strings into their Chinese group names. Any other value is shown as it
	 * is.
	 */
	private static String sectionName(String sortLetters) {
		if ("$".equals(sortLetters)) {
			return "历史";
		}
		if ("*".equals(sortLetters)) {
			return "热门";
		}
		return sortLetters;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 该行所属分组的首字符（$、*、字母或 #）
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section number is the char code of the first character, so sortLetters must be
		// non-empty.
		return list.get(position).sortLetters.charAt(0);
	}

	/**
	 * 分组首字符第一次出现的位置，没有该组时为 -1。侧边栏的“历史”传来 '历'，对应 $ 组。
	 */
	@Override
	public int getPositionForSection(int section) {
		// The index bar sends '历' for history, which is stored under '$'.
		if (section == '历') {
			section = '$';
		}
		// A linear scan through the list. The first match wins, so rows of one group must be
		// adjacent for the headers to appear once.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			if (sortStr.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
