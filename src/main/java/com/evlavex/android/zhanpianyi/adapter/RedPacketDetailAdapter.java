/*
 * Lists individual red packet records, binding each map's display name, amount in yuan and
 * creation date to an item_red_packet_adapter_detail row. refreshData replaces the list and its
 * cached size together before notifying the list view, and rows are recycled through a ViewHolder
 * stored as the view tag.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 红包适配器
 *
 */
public class RedPacketDetailAdapter extends BaseAdapter
{
	private String TAG = RedPacketDetailAdapter.class.getSimpleName();

	/**
	 * Mirrors datas.size() from the last constructor or refreshData call; getCount returns this
	 * value.
	 */
	private int size;

	private Activity activity;
	private List<Map<String, Object>> datas;
	public BitmapUtils bitmapUtils;

	public RedPacketDetailAdapter(Activity activity, List<Map<String, Object>> datas)
	{
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();

		this.bitmapUtils = new BitmapUtils(activity);
	}

	public void refreshData(List<Map<String, Object>> datas)
	{
		this.datas = datas;
		this.size = datas.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder mHolder = new ViewHolder();
		final Map<String, Object> mDataMap = datas.get(position);

		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_red_packet_adapter_detail, null);

			mHolder.type = (TextView) view.findViewById(R.id.red_packet_detail_item_type);
			mHolder.jifen = (TextView) view.findViewById(R.id.red_packet_detail_item_jifen);
			mHolder.time = (TextView) view.findViewById(R.id.red_packet_detail_item_time);

			mHolder.headCircleImg = (CircleImageView) view.findViewById(R.id.red_packet_detail_item_head_img);

			view.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// showName and createdDate are read through toString, so each row's map must contain both.
		// redCredit goes through concatenation instead, and a missing value shows as "null元".
		mHolder.type.setText(mDataMap.get("showName").toString());
		mHolder.jifen.setText(mDataMap.get("redCredit") + "元");
		mHolder.time.setText(mDataMap.get("createdDate").toString());

		return view;
	}

	class ViewHolder
	{
		TextView type;
		TextView jifen;
		TextView time;

		CircleImageView headCircleImg;

	}

}
