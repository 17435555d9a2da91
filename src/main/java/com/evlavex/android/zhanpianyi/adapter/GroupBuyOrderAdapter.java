/*
 * Renders a user's group-buy orders as swipeable rows. Each row map supplies the title, thumbnail,
 * price, head count, status and the flags that decide which buttons show. Numeric fields arrive as
 * Double and are truncated to int strings. The action button becomes either a pay button that
 * opens GroupBuyDetailsActivity or a review button that opens AssessmentActivity. Delete asks for
 * confirmation in a CustomDialog, then sends an HTTP DELETE and drops the row locally when the
 * server answers with status "1". Each row's content is stretched to screen width inside a
 * HorizontalScrollView, and a touch listener snaps the row fully open or closed when the finger
 * lifts.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.AssessmentActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.GroupBuyDetailsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyGroupOrderDetailActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBuyOrderAdapter extends BaseAdapter {

	private String TAG = ConusmptionOrderAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	private int size;
	WindowManager wm;
	/**
	 * Screen width in pixels, read once in the constructor and applied to every row's content
	 * area.
	 */
	int width;
	/**
	 * The same drawable serves as both the loading and the load-failure placeholder.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * Holds only the most recently created delete dialog; both of its buttons dismiss through this
	 * field.
	 */
	private CustomDialog customDialog;

	public GroupBuyOrderAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();

		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.my_order_def_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.my_order_def_bg);
		wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		// Captured as final so that the click listeners created below can read this row's fields.
		final Map<String, Object> dataMap = datas.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_groupbuy_order, null);
			holder = new Holder();
			holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
			holder.titleTV = (TextView) convertView.findViewById(R.id.productName);
			holder.payment = (TextView) convertView.findViewById(R.id.payment);

			holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);
			holder.orderStateTv = (TextView) convertView.findViewById(R.id.order_state);
			holder.statusAction = (TextView) convertView.findViewById(R.id.order_action);
			holder.orderDelete = (TextView) convertView.findViewById(R.id.order_delete);

			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.action = (LinearLayout) convertView.findViewById(R.id.action);
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 设置背景为宽度
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams();
		// Sizing the content to the full screen width leaves the action area beyond the visible
		// part of the scroll view, so it appears only when the row is scrolled.
		linearParams.width = width;
		holder.consumption_rel.setLayoutParams(linearParams);

		holder.titleTV.setText((String) dataMap.get("refTitle"));
		bitmapUtils.display(holder.imageIV, (String) dataMap.get("thumbnail"));
		// 拼团价格
		final String currentPriceS = (String) dataMap.get("currentPrice");
		// Throws if currentPrice is missing or not numeric; the price is shown through double
		// formatting, so "25" appears as "￥25.0".
		double currentPriceD = Double.valueOf(currentPriceS);
		// Truncating cast, so a Double of 3.0 becomes 3.
		final int count = (int) ((Double) dataMap.get("count")).doubleValue();
		holder.groupCount.setText(count + "");
		holder.payment.setText("￥" + currentPriceD);

		// A status of 2.0 becomes "2"; a missing key fails on unboxing.
		final String status = String.valueOf((int) ((Double) dataMap.get("status")).doubleValue());
		final String id = String.valueOf((int) ((Double) dataMap.get("id")).doubleValue());
		// Unboxing fails if any of these three flags is absent from the map.
		final boolean isPayable = (Boolean) dataMap.get("isPayable");
		final boolean isDeletable = (Boolean) dataMap.get("isDeletable");
		final boolean isCommentable = (Boolean) dataMap.get("isCommentable");
		String statusDesc = (String) dataMap.get("statusDesc");
		holder.orderStateTv.setText(statusDesc);

		final String storeId = String.valueOf((int) ((Double) dataMap.get("storeId")).doubleValue());

		final String startDate = (String) dataMap.get("startDate");
		final String endDate = (String) dataMap.get("endDate");
		final String credit = String.valueOf((int) ((Double) dataMap.get("credit")).doubleValue());

		// 判断是否是支付和评价
		if (isPayable || isCommentable) {
			holder.statusAction.setVisibility(View.VISIBLE);
			if (isPayable) {
				holder.statusAction.setText("付款");
				holder.statusAction.setBackgroundResource(R.drawable.order_pay_butt);
			} else {
				holder.statusAction.setText("评价");
				holder.statusAction.setBackgroundResource(R.drawable.order_assement_bett);
			}
		} else {
			holder.statusAction.setVisibility(View.GONE);
		}
		// 判断是否可删除
		if (isDeletable) {
			holder.orderDelete.setVisibility(View.VISIBLE);
		} else {
			holder.orderDelete.setVisibility(View.GONE);
		}

		// 状态 1 和 2 高亮显示
		if (status.equals("1") || status.equals("2")) {
			holder.orderStateTv.setTextColor(activity.getResources().getColor(R.color.text_blue));
		} else {
			holder.orderStateTv.setTextColor(activity.getResources().getColor(R.color.text_gray4));
		}
		// Final copy of the holder so the anonymous listener can read the button label.
		final Holder holder1 = holder;

		holder.statusAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 去评价，跳转到评价页面
				if (holder1.statusAction.getText().toString().equals("评价")) {
					Intent intent = new Intent(activity, AssessmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("storeid", storeId + "");
					bundle.putString("type", "6");
					bundle.putString("orderId", id);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				// 付款跳转到支付页面
				if (holder1.statusAction.getText().toString().equals("付款")) {
					Intent intent = new Intent(activity, GroupBuyDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sellerId", storeId);
					bundle.putString("startDate", startDate);
					bundle.putString("endDate", endDate);
					// Passed as a string, so the 3 from the earlier example becomes "3".
					bundle.putString("count", count + "");// 团购人数
					bundle.putString("currentPrice", currentPriceS + "");// 拼团价格
					bundle.putString("orderId", id + "");// 订单ID
					bundle.putString("refTitle", (String) dataMap.get("refTitle"));
					bundle.putString("thumbnail", (String) dataMap.get("thumbnail"));
					bundle.putInt("type", GroupBuyDetailsActivity.TYPE_GROUP);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}

			}
		});
		// 删除订单
		holder.orderDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builderConf = new CustomDialog.Builder(activity);
				builderConf.setMessage("确定删除订单？");
				builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the position and captured fields of this bind; deleteOrder looks
						// up the row map when it runs.
						deleteOrder(id, position, credit, isPayable);
						customDialog.dismiss();
					}
				});
				builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
					}
				});
				// Stored before show() so that the button callbacks can dismiss the dialog through
				// the field.
				customDialog = builderConf.create();
				customDialog.show();
			}
		});

		holder.consumption_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the order id is handed to the detail screen.
				Intent intent = new Intent(activity, MyGroupOrderDetailActivity.class);
				List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
				tmpData.add(dataMap);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		// On finger lift the row snaps by comparing the scroll offset with half the action width.
		// With actionW 200, a scrollX of 90 closes the row and 120 opens it fully. Only ACTION_UP
		// is consumed; every other event returns false.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isHandle = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Holder holder = (Holder) v.getTag();
					int scrollX = holder.hSView.getScrollX();
					int actionW = holder.action.getWidth();
					if (scrollX < actionW / 2) {
						holder.hSView.smoothScrollTo(0, 0);
					} else {
						holder.hSView.smoothScrollTo(actionW, 0);
					}
					isHandle = true;
					break;
				}
				return isHandle;
			}
		});
		// Recycled views may still be scrolled open from a previous row, so the offset is reset on
		// every bind.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}

	// 删除订单
	private void deleteOrder(String id, final int position, final String credit, final boolean isPayable) {
		// Without a network the user gets a toast and no request is sent.
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
		} else {
			// The map object is fetched before the async call, and later removal is by object
			// rather than index, so a list that changes in the meantime still loses the right row.
			final Map<String, Object> item = datas.get(position);
			String token = CommonSettingProvider.MainSet.getToken(activity);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);

			String url = "http://203.0.113.1:80/mobile/api/v1/coupon/order/%s";
			MyLog.v(TAG, "url = " + url);
			// The order id fills the %s path segment.
			url = String.format(url, id);
			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (activity != null) {
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String status;
							// The server status may come as a string or a number; a numeric 1.0 is
							// turned into "1" before comparing.
							if (resultMap.get("status") instanceof String) {
								status = (String) resultMap.get("status");
							} else {
								status = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
							}
							MyLog.v(TAG, "status = " + status);
							if (status.equals("1")) {
								String msg = "删除成功";

								// The credit-refund wording is used only when the order was still
								// payable and its credit is not "0".
								if (isPayable && !credit.equals("0")) {
									msg = "删除成功," + credit + "积分已返还至您的账户";
								}
								CustomToast.show(activity, R.drawable.toast_right, msg);
								datas.remove(item);
								// getCount reads the cached size, so it has to be recomputed after
								// the removal before notifying.
								size = datas.size();
								notifyDataSetChanged();
							} else {
								// Any status other than "1" shows the server's message field.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(activity, R.drawable.toast_worning, errorInfo);

							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (activity != null) {
						// Shows the library's failure message text.
						CustomToast.show(activity, R.drawable.toast_worning, msg);
					}
				}
			});
		}
	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	private final class Holder {
		ImageView imageIV;
		TextView titleTV, payment, groupCount, orderStateTv, statusAction, orderDelete;
		HorizontalScrollView hSView;
		LinearLayout action, consumption_rel;
	}

}
