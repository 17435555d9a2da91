/*
 * Shows coupon and group-buy order records, maps whose numbers arrive as Double, as rows with a
 * store cover, title, unit price, count and a status-dependent background, caption and colour.
 * getView reads the record at the position, derives an integer count, storeId and id from Double
 * values, then switches on the numeric status code. The switch picks the styling and the click
 * target: status 0 opens GroupBuyDetailsActivity with the order fields in a Bundle, 1 and 2 open
 * CashCouponDetailActivity with just this record, and 3 to 7 open MerchantsActivity for the store.
 * The list size is cached, so list changes must go through refreshData.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CashCouponDetailActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.GroupBuyDetailsActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CashCouponAdapter extends BaseAdapter {

	String counts;
	double originalPrice;
	int totalPrice;
	private String TAG = CashCouponAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas; // 消费记录的集合
	private int size;
	public BitmapUtils bitmapUtils; // 图片显示工具类

	/**
	 * 代金券的构造方法
	 * 
	 * @param activity
	 * @param datas
	 */
	public CashCouponAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "CashCouponAdapter()");
		this.activity = activity;
		this.datas = datas;
		// getCount returns this cached value, so it stays correct only while datas is replaced
		// through refreshData.
		size = datas.size();
		// 初始化图片显示工具类
		bitmapUtils = new BitmapUtils(activity);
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
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder;
		// A row is inflated only when there is no recycled view; the holder stored as its tag
		// saves repeated findViewById lookups on reuse.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_cashcoupon, null);
			holder = new Holder();
			// 头像
			holder.headmg = (CircleImageView) convertView.findViewById(R.id.cashcoupon_img);
			holder.detail_item_type = (TextView) convertView.findViewById(R.id.red_packet_detail_item_type);
			holder.cash_amount = (TextView) convertView.findViewById(R.id.cash_amount);
			holder.cash_count = (TextView) convertView.findViewById(R.id.cash_count);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.activity_date = (TextView) convertView.findViewById(R.id.activity_date);
			// 背景
			holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// storeCover must be present, because toString() on a missing value throws
		// NullPointerException.
		bitmapUtils.display(holder.headmg, datas.get(position).get("storeCover").toString());
		// The price is read as text and parsed, so either a Double 12.5 or the string "12.5" gives
		// 12.5.
		final double currentPrice = Double.parseDouble(datas.get(position).get("currentPrice").toString());
		double originalPrice = Double.parseDouble(datas.get(position).get("originalPrice").toString());
		// count must be a Double object: the cast chain unboxes it and truncates toward zero, so
		// 3.0 becomes 3, and a value of another type throws ClassCastException.
		final int count = (int) ((double) ((Double) datas.get(position).get("count")));
		double totalPrice = currentPrice * count;
		// Passing the value through int drops the fraction in the text, so 1024.0 becomes "1024"
		// and not "1024.0"; the Double cast has the same type requirement as count.
		final String storeId = String.valueOf((int) (double) ((Double) datas.get(position).get("storeId")));

		final String startDate = (String) datas.get(position).get("startDate");
		final String endDate = (String) datas.get(position).get("endDate");
		// The record id is formatted the same way, for example 57.0 becomes "57", and is later
		// sent as orderId.
		final String id = String.valueOf((int) (double) ((Double) datas.get(position).get("id")));
		holder.cash_count.setText(count + "");
		// A double is printed in Java's default form, so a price of 20 is shown as "20.0".
		holder.cash_amount.setText(currentPrice + "");
		holder.detail_item_type.setText(datas.get(position).get("refTitle") + ""); // 团购类型
		holder.store_name.setText(datas.get(position).get("storeName") + "");
		// Status is parsed from text, so a Double 2.0 and the string "2" both give code 2. A code
		// outside 0 to 7 matches no case, and a recycled row then keeps the background, caption
		// and listener it last had.
		int status = (int) Double.parseDouble(datas.get(position).get("status").toString());
		switch (status) {
		case 0:
			holder.main.setBackgroundResource(R.drawable.cashcoupon_nopay_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash0));
			// 待付款
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GroupBuyDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sellerId",storeId);
					bundle.putString("startDate",startDate);
					bundle.putString("endDate", endDate);
					bundle.putString("count", count + "");
					bundle.putString("currentPrice", currentPrice + "");
					bundle.putString("orderId", id+"");
					// refTitle and storeCover are cast to String when tapped, so a non-String
					// value throws ClassCastException only at click time.
					bundle.putString("refTitle", (String) datas.get(position).get("refTitle"));
					bundle.putString("thumbnail", (String) datas.get(position).get("storeCover"));
					bundle.putInt("type", GroupBuyDetailsActivity.TYPE_VOUCHER);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			break;
		case 1:
			// 即将消费
			holder.main.setBackgroundResource(R.drawable.cashcoupon_use_item_bg);
			// Statuses 1 and 2 show the validity range instead of statusDesc; start value A and
			// end value B are shown as "A-B".
			holder.activity_date.setText(datas.get(position).get("startDate")+"-"+datas.get(position).get("endDate"));
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash1));
			// 代金劵详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启详情
					Intent intent = new Intent(activity, CashCouponDetailActivity.class);
					// The detail screen receives a one-element list holding only this record under
					// the key mapList. The record map must itself be serializable when the intent
					// is sent.
					List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
					listData.add(datas.get(position));
					intent.putExtra("mapList", (Serializable)listData);
					activity.startActivity(intent);
				}
			});
			break;
		case 2:
			holder.main.setBackgroundResource(R.drawable.cashcoupon_use_item_bg);
			holder.activity_date.setText(datas.get(position).get("startDate")+"-"+datas.get(position).get("endDate"));
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash1));
			// 可以消费
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启详情
					Intent intent = new Intent(activity, CashCouponDetailActivity.class);
					List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
					listData.add(datas.get(position));
					intent.putExtra("mapList", (Serializable)listData);
					activity.startActivity(intent);
				}
			});
			break;
		case 3:
			// 完成
			holder.main.setBackgroundResource(R.drawable.cashcoupon_wancheng_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash7));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启商家
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					// The storeId text is parsed back to an int, so "1024" becomes 1024. Statuses
					// 3 to 7 all send this same storeId and a defaultTab of 2.
					intent.putExtra("storeId", (int) Double.parseDouble(storeId));
					intent.putExtra("defaultTab", 2);
					activity.startActivity(intent);
				}
			});
			break;
		case 4:
			// 退款
			holder.main.setBackgroundResource(R.drawable.cashcoupon_back_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash4));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					intent.putExtra("storeId", (int) Double.parseDouble(storeId));
					intent.putExtra("defaultTab", 2);
					activity.startActivity(intent);
				}
			});
			break;
		case 5:
			// 过期
			holder.main.setBackgroundResource(R.drawable.cashcoupon_out_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash5));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					intent.putExtra("storeId", (int) Double.parseDouble(storeId));
					intent.putExtra("defaultTab", 2);
					activity.startActivity(intent);
				}
			});
			break;
		case 6:
			// 关闭
			holder.main.setBackgroundResource(R.drawable.cashcoupon_guanbi_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash6));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					intent.putExtra("storeId", (int) Double.parseDouble(storeId));
					intent.putExtra("defaultTab", 2);
					activity.startActivity(intent);
				}
			});
			break;
		case 7:
			// 消费
			holder.main.setBackgroundResource(R.drawable.cashcoupon_used_item_bg);
			holder.activity_date.setText(datas.get(position).get("statusDesc") + "");
			holder.activity_date.setTextColor(activity.getResources().getColor(R.color.cash2));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启商家
					Intent intent = new Intent();
					intent.setClass(activity, MerchantsActivity.class);
					intent.putExtra("storeId", (int) Double.parseDouble(storeId));
					intent.putExtra("defaultTab", 2);
					activity.startActivity(intent);
				}
			});
			break;

		}
		return convertView;
	}

	/**
	 * Holds one row's child views; it is created once for each inflated row and stored as that
	 * row's tag.
	 */
	private final class Holder {
		CircleImageView headmg; // 头像
		TextView detail_item_type; // 种类
		TextView cash_amount; // 金额
		TextView cash_count; // 数量
		TextView store_name; // 商家名称
		TextView activity_date; // 日期
		RelativeLayout main; // 背景
	}
}
