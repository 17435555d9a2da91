/*
 * Feeds the right-hand column of the same category picker, driven by the same static state in
 * ShoppingListActivity. Rows are labelled from "addressName" when SORT_TYPE is 0 or "typeName"
 * when it is 1, and the row matching rightIndex is shown white against gray. A tap records
 * rightIndex and forwards the position to selectedRight on the running activity.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class GoodsSortRightAdapter extends BaseAdapter {

	private String TAG = GoodsSortRightAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Cached row count, refreshed only by the constructor and refreshData.
	 */
	private int size;

	public GoodsSortRightAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "GoodsSortRightAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
	}

	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		this.size = datas.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getView indexes datas directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.goods_sort_right_item, null);
			holder = new Holder();
			holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any SORT_TYPE other than 0 or 1 sets no text.
		if(ShoppingListActivity.SORT_TYPE == 0){
			holder.titleTV.setText((String)datas.get(position).get("addressName"));
		}else if(ShoppingListActivity.SORT_TYPE == 1){
			holder.titleTV.setText((String)datas.get(position).get("typeName"));
		}

		// Selected row is white and the rest gray, so it stands out from the left column's gray
		// selection.
		if (ShoppingListActivity.rightIndex == position) {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.white));
		} else {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.sort_gray_bg));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the left column, the index is stored even when no activity instance is
				// registered; only the callback depends on it.
				ShoppingListActivity.rightIndex = position;
				if (ShoppingListActivity.shoppingListActivity != null) {
					ShoppingListActivity.shoppingListActivity.selectedRight(position);
				}
			}
		});

		return convertView;
	}

	private final class Holder {
		RelativeLayout itemRL;
		TextView titleTV;
	}

}
