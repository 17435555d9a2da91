/*
 * Binds a list of maps, one per store, to rows that show the store's join date, total rebate and
 * name. The constructor and refreshData both cache the list size, and getCount reports that cached
 * size, so a list changed in place is not seen until refreshData is called again. getView inflates
 * the row layout only when no recycled view is given, keeps the row's text views in a ViewHolder
 * stored as the view's tag, and refills them on every call.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

import java.util.List;
import java.util.Map;

public class AngelShareAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, Object>> storeData;// 返点详情的集合
	private int size;
	private String storelogo;// 商家图标
	private String storename;// 商家名称
	private String storeid;

	public AngelShareAdapter(Activity activity, List<Map<String, Object>> storeData) {
		this.activity = activity;
		this.storeData = storeData;
		size = storeData.size();
	}

	public void refreshData(List<Map<String, Object>> storeData) {
		this.storeData = storeData;
		this.size = storeData.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return storeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A new holder is built on each call, but for a recycled view it is replaced by the holder
		// already stored in that view's tag.
		ViewHolder mHolder = new ViewHolder();
		View view;
		// 设置每个item项的数据
		final Map<String, Object> mDataMap = storeData.get(position);
		if (convertView == null) {
			// No parent is passed to inflate, so the row is returned unattached and the list adds
			// it itself.
			view = LayoutInflater.from(this.activity).inflate(R.layout.activity_angel_share_item, null);
			mHolder.time = (TextView) view.findViewById(R.id.angel_share_detail_item_date);
			mHolder.jifen = (TextView) view.findViewById(R.id.angel_share_detail_item_jifen);
			mHolder.name = (TextView) view.findViewById(R.id.angel_share_detail_item_name);
			mHolder.myShareItme = (LinearLayout) view
					.findViewById(R.id.shareangle_rebatedetial);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (ViewHolder) view.getTag();
		}
		// 给控件赋值
		mHolder.time.setText(mDataMap.get("storeJoinedDate") + "");
		mHolder.jifen.setText(mDataMap.get("totalRebate") + "");
		mHolder.name.setText(mDataMap.get("storeName") + "");

		return view;
	}

	class ViewHolder {
		TextView time;
		TextView jifen;
		TextView name;
		LinearLayout myShareItme;
	}

}
