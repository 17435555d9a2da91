/*
 * Fills the left column of a two-pane sort screen. Each row shows a name, and the row whose index
 * equals the static GoingActivity.leftIndex is highlighted. Row content depends on the static
 * GoingActivity.SORT_TYPE, and the arrow image on the iscity flag given at construction. A click
 * is handled only when this adapter's activity is the live GoingActivity instance. It stores the
 * position in leftIndex and calls getRightDatas(position).
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class SortLeftAdapter extends BaseAdapter {

	private String TAG = SortLeftAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private int size;
	private Activity activity;

	/**
	 * Chooses which rows show the right arrow: when true, only rows 0 and 1; when false, every row
	 * except row 0.
	 */
	private boolean iscity = true;

	public SortLeftAdapter(Activity activity, List<Map<String, Object>> datas, boolean iscity) {
		MyLog.v(TAG, "SortLeftAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		this.iscity = iscity;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		// The count comes from this cached size until refreshData is called again.
		size = datas.size();
		this.notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);

		Holder holder;

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.sort_left_item, null);
			holder = new Holder();

			holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.left_item);

			holder.iconIV = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.numLL = (LinearLayout) convertView.findViewById(R.id.num_ll);
			holder.numTV = (TextView) convertView.findViewById(R.id.num);
			holder.showRightImg = (ImageView) convertView.findViewById(R.id.show_right_img);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// SORT_TYPE 0 makes the icon INVISIBLE, so it still takes up space, and 1 shows it. Both
		// values hide the number area. Any other value sets neither the title nor the
		// visibilities, so a recycled row keeps its old ones.
		if (GoingActivity.SORT_TYPE == 0) {
			holder.titleTV.setText((String) datas.get(position).get("name"));
			holder.iconIV.setVisibility(View.INVISIBLE);
			holder.numLL.setVisibility(View.GONE);
		} else if (GoingActivity.SORT_TYPE == 1) {
			holder.titleTV.setText((String) datas.get(position).get("name"));
			holder.iconIV.setVisibility(View.VISIBLE);
			holder.numLL.setVisibility(View.GONE);
		}
		
		// Both branches set a color, so a recycled row never keeps the highlight of the row it
		// showed before.
		if(GoingActivity.leftIndex == position){//选中
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.sort_gray_bg));
		} else {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}

		// With iscity true and five rows, rows 0 and 1 show the arrow and rows 2 to 4 hide it.
		// With iscity false, row 0 hides it and rows 1 to 4 show it.
		if (iscity) {
			if (position == 0 || position == 1) {
				holder.showRightImg.setVisibility(View.VISIBLE);
			} else {
				holder.showRightImg.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				holder.showRightImg.setVisibility(View.GONE);
			} else {
				holder.showRightImg.setVisibility(View.VISIBLE);
			}
		}

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored unless the activity this adapter was built with is the
				// instance held in GoingActivity.goingActivity.
				if (GoingActivity.goingActivity != null&&activity == GoingActivity.goingActivity) {
					// leftIndex is set before the call, so getRightDatas and later getView calls
					// see the new selection.
					GoingActivity.leftIndex = position;
					GoingActivity.goingActivity.getRightDatas(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Views found once per inflated row and kept in the row's tag.
	 */
	private final class Holder {
		ImageView iconIV;
		TextView titleTV;
		LinearLayout numLL;
		TextView numTV;
		ImageView showRightImg;
		RelativeLayout itemRL;
	}
}
