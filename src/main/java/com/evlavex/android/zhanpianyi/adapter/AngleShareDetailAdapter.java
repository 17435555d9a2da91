/*
 * Binds a list of rebate records, each a map with rebateTime and rebate, to rows with two text
 * views. The size is cached by the constructor and refreshData and served by getCount, so the list
 * must be replaced through refreshData for the view to see changes. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

import java.util.List;
import java.util.Map;

/**
 * 返点详情的适配类
 */
public class AngleShareDetailAdapter extends BaseAdapter {
	private Context mContext;

	private Activity activity;
	private List<Map<String, Object>> storeDetailData;// 返点详情的集合
	private int size;

	public AngleShareDetailAdapter(Activity activity, List<Map<String, Object>> storeDetailData) {
		this.activity = activity;
		this.storeDetailData = storeDetailData;
		size = storeDetailData.size();
	}

	public void refreshData(List<Map<String, Object>> storeDetailData) {
		this.storeDetailData = storeDetailData;
		this.size = storeDetailData.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return storeDetailData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// This holder is only used for freshly inflated rows; a recycled row supplies its own
		// holder from the tag.
		ViewHolder mHolder = new ViewHolder();
		View view;
		// 设置每个item项的数据
		final Map<String, Object> mDataMap = storeDetailData.get(position);
		if (convertView == null) {
			view = LayoutInflater.from(this.activity).inflate(R.layout.activity_angel_share_detail_item, null);
			mHolder.time = (TextView) view.findViewById(R.id.angel_share_detail_item_date);
			mHolder.jifen = (TextView) view.findViewById(R.id.angel_share_detail_item_jifen);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (ViewHolder) view.getTag();
		}
		// 给控件赋值
		mHolder.time.setText(mDataMap.get("rebateTime").toString());
		mHolder.jifen.setText(mDataMap.get("rebate").toString());
		return view;
	}

	class ViewHolder {
		TextView time;
		TextView jifen;
	}

}
