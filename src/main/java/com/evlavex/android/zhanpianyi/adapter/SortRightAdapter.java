/*
 * The right-hand column of the sort screen. Each row shows a map's "name". The selected index is
 * shared through the static GoingActivity.rightIndex, which draws that row white and the rest
 * grey. A click stores the index and asks the live GoingActivity, if any, to react.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

/**
 * Right column of the sort screen: the ranges, business circles or sub-categories of the row chosen on
 * the left. The chosen index lives in GoingActivity.rightIndex.
 */
public class SortRightAdapter extends BaseAdapter {

	private String TAG = SortRightAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * The count is fixed at construction, so later changes to the list do not change the row
	 * count. A null list gives zero rows.
	 */
	private int size;

	public SortRightAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "SortRightAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas == null ? 0 : datas.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read rows through the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.sort_right_item, null);
			holder = new Holder();
			holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.titleTV.setText((String) datas.get(position).get("name"));
		// The highlight comes from static state shared with GoingActivity, not from the adapter
		// itself.
		if (GoingActivity.rightIndex == position) {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.white));
		} else {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.sort_gray_bg));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the choice before calling back, so setSelectedRight sees the new index.
				// The null check covers the case where no GoingActivity instance is live.
				GoingActivity.rightIndex = position;
				if (GoingActivity.goingActivity != null) {
					GoingActivity.goingActivity.setSelectedRight();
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
