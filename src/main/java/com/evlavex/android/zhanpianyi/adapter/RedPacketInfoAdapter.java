/*
 * Lists red packets that were sent out, showing for each its title, total credit, creation date
 * and how many of its packets have been grabbed out of the total. Rows reuse views through a
 * ViewHolder tag. refreshData replaces the list and its cached count together before notifying the
 * list view.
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

import java.util.List;
import java.util.Map;

/**
 * 红包适配器
 *
 */
public class RedPacketInfoAdapter extends BaseAdapter
{
	private String TAG = RedPacketInfoAdapter.class.getSimpleName();

	/**
	 * Row count cached from the list, kept in step only by the constructor and refreshData.
	 */
	private int size;

	private Activity activity;
	private List<Map<String, Object>> datas;

	public BitmapUtils bitmapUtils;

	public RedPacketInfoAdapter(Activity activity, List<Map<String, Object>> datas)
	{
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_red_packet_adapter_info, null);
			mHolder.type = (TextView) view.findViewById(R.id.red_packet_detail_item_type);
			mHolder.jifen = (TextView) view.findViewById(R.id.red_packet_detail_item_jifen);
			mHolder.time = (TextView) view.findViewById(R.id.red_packet_detail_item_time);

			mHolder.nums = (TextView) view.findViewById(R.id.red_packet_detail_item_nums);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		mHolder.type.setText(mDataMap.get("title").toString());
		// allCredit must be stored as a Double; it is truncated to a whole number, so 12.8 shows
		// as 12.
		mHolder.jifen.setText(new Double((Double) mDataMap.get("allCredit")).intValue() + "");
		mHolder.time.setText(mDataMap.get("createdDate").toString());

		// A status of 0 marks a packet still running (进行中, in progress), and every other value
		// marks an ended one (已结束). Both show grabbed over total, so 3.0 and 10.0 give "进行中3/10个".
		// status, grapCount and totalCount must all be Doubles.
		if(new Double((Double) mDataMap.get("status")).intValue() == 0){
			mHolder.nums.setText("进行中" + new Double((Double) mDataMap.get("grapCount")).intValue() + "/" + new Double((Double) mDataMap.get("totalCount")).intValue() + "个");
		}else{
			mHolder.nums.setText("已结束" + new Double((Double) mDataMap.get("grapCount")).intValue() + "/" + new Double((Double) mDataMap.get("totalCount")).intValue() + "个");
		}


		return view;
	}

	class ViewHolder
	{
		TextView type;
		TextView jifen;
		TextView time;
		TextView nums;
	}

}
