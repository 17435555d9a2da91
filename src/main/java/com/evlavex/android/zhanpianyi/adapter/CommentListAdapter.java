/*
 * Shows comment maps, one row per map, with a type label, HTML-rendered content, and the username
 * and time joined by two spaces. The row count is cached in size. Changes to the list therefore
 * reach the view only through refreshData, which resets the count and notifies the list.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;

import java.util.List;
import java.util.Map;

/**
 * 评论Adapter
 */
public class CommentListAdapter extends BaseAdapter {

	private List<Map<String, Object>> datas;
	private int size;
	BitmapUtils bu;

	/**
	 * 刷新数据
	 * 
	 * @param datas
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		// Unlike the constructor, which treats a null list as empty, this needs a non-null list.
		size = datas.size();
		notifyDataSetChanged();
	}

	public CommentListAdapter(Context context, List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas == null ? 0 : datas.size();
	}

	@Override
	public int getCount() {
		return size;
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
		ViewHolder mHolder = new ViewHolder();
		Map<String, Object> mDataMap = datas.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.listitem_hotel_comment, null);
			mHolder.type = (TextView) convertView.findViewById(R.id.commentitem_type);
			mHolder.content = (TextView) convertView.findViewById(R.id.commentitem_content);
			mHolder.phoneAndDate = (TextView) convertView.findViewById(R.id.commentitem_phoneAndDate);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Each of haoping, content, username and time is read with toString, so each must be
		// present in the map. An empty haoping clears the label.
		if (mDataMap != null) {
			String haoping = mDataMap.get("haoping").toString();
			if (TextUtils.isEmpty(haoping))
				mHolder.type.setText("");
			else
				mHolder.type.setText(haoping);
			mHolder.content.setText(Html.fromHtml(mDataMap.get("content").toString()));
			mHolder.phoneAndDate.setText(mDataMap.get("username").toString() + "  " + mDataMap.get("time").toString());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView type;
		TextView content;
		TextView phoneAndDate;
	}

}
