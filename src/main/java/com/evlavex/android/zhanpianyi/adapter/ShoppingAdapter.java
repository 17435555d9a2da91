/*
 * Binds a list of goods maps to list rows, each showing the name, current price, struck-through
 * original price, sold count and a network image loaded by BitmapUtils. Callers pass the list to
 * the constructor and later replace it through refreshData, which caches the new size and asks the
 * list to redraw. getView reuses inflated rows through a Holder kept in the view tag. Tapping a
 * row finishes any ShoppingDetailsActivity held in that class's static field, then starts a new
 * one for the tapped goods number.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingDetailsActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class ShoppingAdapter extends BaseAdapter {

	private String TAG = ShoppingAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	/**
	 * Cached length of datas, set only in the constructor and refreshData, so items added to or
	 * removed from the same list in place are not counted until refreshData is called.
	 */
	private int size;
	private Activity activity;

	/**
	 * 图片加载器
	 */
	public BitmapUtils bitmapUtils;

	public ShoppingAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "ShoppingAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		// The same drawable is shown while an image loads and when loading fails.
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.shoping_defaule_list_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.shoping_defaule_list_bg);
	} 
	
	/**
	 * 刷新 shopping
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Rows read their maps straight from datas by position, so callers get nothing from
		// getItem.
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

		// Child views are looked up once per newly inflated row; a recycled row gets them back
		// from the Holder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.shopping_item, null);
			holder = new Holder();

			holder.imageIV = (ImageView) convertView.findViewById(R.id.image); // 图片
			holder.contentTV = (TextView) convertView.findViewById(R.id.content);
			holder.costTV = (TextView) convertView.findViewById(R.id.cost);
			holder.oldCostTV = (TextView) convertView.findViewById(R.id.old_cost);
			holder.soldTV = (TextView) convertView.findViewById(R.id.sold);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// content
		holder.contentTV.setText((String) datas.get(position).get("goodsName"));

		// cost
		holder.costTV.setText("￥" + datas.get(position).get("goodsCurrentPrice"));

		// oldCost
		holder.oldCostTV.setText("￥" + datas.get(position).get("goodsOrgPrice"));
		// setFlags replaces the paint's whole flag set with strike-through rather than adding that
		// flag to the existing ones.
		holder.oldCostTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// sold
		holder.soldTV.setText("已售 " + ((Double)datas.get(position).get("soldedNum")).intValue());

		// Image利用BitmapUtils来加载网络图片
		bitmapUtils.display(holder.imageIV, (String) datas.get(position).get("goodsIcon"));

		// 内部类
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A details screen already reachable through the static field is closed first, so
				// the new one replaces it instead of stacking on top.
				if(ShoppingDetailsActivity.shoppingDetailsActivity != null){
					ShoppingDetailsActivity.shoppingDetailsActivity.finish();
				}
				Intent intent = new Intent();
				intent.setClass(activity, ShoppingDetailsActivity.class);
				// position is captured when the row is bound, so the tap reads the map at that
				// index of whatever list datas holds at tap time.
				intent.putExtra("goodsNo", (String) datas.get(position).get("goodsNo"));
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	private final class Holder {
		ImageView imageIV;
		TextView contentTV;
		TextView costTV;
		TextView oldCostTV;
		TextView soldTV;
	}
}
