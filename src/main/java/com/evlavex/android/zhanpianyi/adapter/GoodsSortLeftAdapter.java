/*
 * Feeds the left-hand column of a two-column category picker from a list of maps, one row per map.
 * The label key depends on the static ShoppingListActivity.SORT_TYPE, and the row whose index
 * equals the static ShoppingListActivity.leftIndex gets the gray background. A tap writes
 * leftIndex and then asks the running ShoppingListActivity instance to load the right column
 * through getRightDatas. The row count is cached in size, so a changed list must be passed through
 * refreshData before the next layout.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class GoodsSortLeftAdapter extends BaseAdapter {

	private String TAG = GoodsSortLeftAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Count taken from datas when the constructor or refreshData runs; getCount returns this value
	 * rather than asking the list again.
	 */
	private int size;
	/**
	 * When true, only row 0 shows the show_right_img indicator.
	 */
	private boolean iscity;

	public GoodsSortLeftAdapter(Activity activity, List<Map<String, Object>> datas,boolean iscity) {
		MyLog.v(TAG, "GoodsSortLeftAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
		MyLog.v(TAG, "size = " + size);
		this.iscity = iscity;
	}

	/**
	 * Replaces the backing list, recomputes the cached count and triggers a redraw; a null list
	 * throws on size().
	 */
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
		// Returns no item; row data is read straight from datas inside getView.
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
			convertView = View.inflate(parent.getContext(), R.layout.goods_sort_left_item, null);
			holder = new Holder();
			holder.itemRL = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.showRightImg = (ImageView) convertView.findViewById(R.id.show_right_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rows are recycled, so every branch sets the image visibility explicitly; otherwise a
		// view last used for row 0 would keep its image at another position.
		if(iscity) {
			if(position==0) {
				holder.showRightImg.setVisibility(View.VISIBLE);
			}else {
				holder.showRightImg.setVisibility(View.GONE);
			}
		}else {
			holder.showRightImg.setVisibility(View.GONE);
		}

		// SORT_TYPE 0 labels rows with "name" and 1 with "typeName"; any other value sets no text.
		if(ShoppingListActivity.SORT_TYPE == 0){
			holder.titleTV.setText((String)(datas.get(position).get("name")));
		}else if(ShoppingListActivity.SORT_TYPE == 1){
			holder.titleTV.setText((String)(datas.get(position).get("typeName")));
		}

		// Selected row is gray and the rest white, the reverse of the right-hand column.
		if (ShoppingListActivity.leftIndex == position) {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.sort_gray_bg));
		} else {
			holder.itemRL.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}

		// A new listener is attached on each bind so that it captures the position the view
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShoppingListActivity.shoppingListActivity != null) {
					// leftIndex is set before getRightDatas so the activity already sees the new
					// selection when it loads the right column.
					ShoppingListActivity.leftIndex = position;
					ShoppingListActivity.shoppingListActivity.getRightDatas(position);
				}
			}
		});

		return convertView;
	}

	private final class Holder {
		RelativeLayout itemRL;
		TextView titleTV;
		ImageView showRightImg;
	}

}
