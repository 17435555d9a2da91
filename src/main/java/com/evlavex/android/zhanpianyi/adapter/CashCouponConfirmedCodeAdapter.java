/*
 * Lists a coupon's consumption confirmation codes, one row per record. Each row shows a 1-based
 * label, the record's code reformatted by StringUtils.splitby4, and the record's statusDesc in a
 * colour chosen by its numeric status. The constructor and refreshData cache the list size for
 * getCount. getView reuses recycled rows through a holder kept in the view's tag.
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

public class CashCouponConfirmedCodeAdapter extends BaseAdapter {

	private String TAG = CashCouponConfirmedCodeAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas; // 消费记录的集合
	private int size;
	public  BitmapUtils bitmapUtils; // 图片显示工具类

	/**
	 * 代金券的构造方法
	 * 
	 * @param activity
	 * @param datas
	 */
	public CashCouponConfirmedCodeAdapter(Activity activity,
			List<Map<String, Object>> datas) {
		MyLog.v(TAG, "GroupAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = "
				+ convertView);

		Map<String, Object> dataMap = datas.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_cashcoupon_confirmed_code, null);
			holder = new Holder();
			holder.confirmedIndex = (TextView) convertView.findViewById(R.id.confirmed_index);
			holder.xiaofeiqueren = (TextView)convertView.findViewById(R.id.xiaofeiqueren);
			holder.xiaofeiquerenStates = (TextView)convertView.findViewById(R.id.xiaofeiqueren_states);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The label number is position + 1, so the first row reads 消费确认码1：.
		holder.confirmedIndex.setText("消费确认码"+(position+1)+"：");
		// code must be a String, because any other type makes this cast throw ClassCastException.
		holder.xiaofeiqueren.setText(StringUtils.splitby4((String)dataMap.get("code")));
		// Status is parsed from text, so "1.0" gives 1. Codes 1 and 3 share colour cash5, and a
		// code outside 0 to 3 leaves the text and colour from the row this recycled view last
		// showed.
		int status=(int) Double.parseDouble(datas.get(position).get("status").toString());
		switch (status) {
		case 0:
			holder.xiaofeiquerenStates.setText(datas.get(position).get("statusDesc")+"");
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.cash8));
			break;
		case 1:
			holder.xiaofeiquerenStates.setText(datas.get(position).get("statusDesc")+"");
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.cash5));
			break;
		case 2:
			holder.xiaofeiquerenStates.setText(datas.get(position).get("statusDesc")+"");
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.cash4));
			break;
		case 3:
			holder.xiaofeiquerenStates.setText(datas.get(position).get("statusDesc")+"");
			holder.xiaofeiquerenStates.setTextColor(activity.getResources().getColor(R.color.cash5));
			break;
		}
		// Setting a listener, even an empty one, makes the row clickable, so a tap is handled here
		// and does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

	private final class Holder {
		TextView confirmedIndex;  //消费确认码1，2，3
		TextView xiaofeiqueren; //密文
		TextView xiaofeiquerenStates; // 消费确认码使用情况
	}
}
