/*
 * Binds a list of order records, each a map of server fields, to scrollable list rows showing the
 * goods image, name, prices, order state and a state-dependent action button. getView fills a row,
 * picks the action label from the numeric order status, and sets click handlers that open the
 * payment, evaluation or order detail screens, or show a confirmation dialog. Confirming receipt
 * or deleting an order posts JSON to the server through confirmReceive or deleteBuyerOrder, whose
 * callbacks update datas and redraw the list. The datas list, the cached size, one progress dialog
 * and one customDialog field are shared by all rows; refreshData swaps in a new list.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.AssessmentShopingActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.ShopingOrderDetailActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.BuyDetailsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ShopingOrderAdapter extends BaseAdapter{

	/**
	 * Log tag; every MyLog call in the adapter uses it.
	 */
	private String TAG = ShopingOrderAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Loads row images asynchronously, showing my_order_def_bg both while loading and when loading
	 * fails.
	 */
	public BitmapUtils bitmapUtils;
	private List<Map<String,Object>> datas;
	/**
	 * Cached row count returned by getCount; every change to datas must also update it, as
	 * refreshData and the delete callback do.
	 */
	private int size;
	/**
	 * Created on the first network request and then reused by every later request, so a single
	 * dialog instance serves both confirm and delete calls.
	 */
	private ProgressDialog progress;
	/**
	 * Holds the most recently created confirmation dialog so its button handlers can dismiss it;
	 * both the confirm-receipt and delete dialogs write to this field.
	 */
	private CustomDialog customDialog;
	WindowManager wm;
	/**
	 * Display width in pixels, read once in the constructor and applied to each row's content
	 * area.
	 */
	int width;

	public ShopingOrderAdapter(Activity activity,
			List<Map<String,Object>> datas) {
		// Calls datas.size() right away, so datas must not be null.
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.my_order_def_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.my_order_def_bg);
		wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Replaces the backing list and recomputes size before notifying, so getCount matches the new
	 * list when the list view redraws.
	 */
	public void refreshData(List<Map<String,Object>> datas) {
		this.datas = datas;
		size = datas.size();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return size;
	}

	/**
	 * Returns null for every position, so callers cannot get order maps through the adapter.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row id is just its position in datas.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the Holder stored in the view tag when the list recycles a row; a new row is
		// inflated from item_shoping and its views are looked up only once.
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder;
		final Map<String,Object> mDataMap;
		mDataMap = datas.get(position);
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_shoping, null);
			holder = new Holder();
			convertView.setTag(holder);
			holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.productName);
			holder.unitPrice = (TextView) convertView
					.findViewById(R.id.unit_price);
			holder.unitCount = (TextView) convertView
					.findViewById(R.id.unit_count);
			holder.netPay = (TextView) convertView.findViewById(R.id.net_pay);
			holder.freightPay = (TextView) convertView
					.findViewById(R.id.freight_pay);
			holder.orderAction = (TextView) convertView
					.findViewById(R.id.order_action);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			holder.orderDelete = (TextView) convertView
					.findViewById(R.id.order_delete);
			holder.hSView = (HorizontalScrollView) convertView
					.findViewById(R.id.hsv);
			holder.action = (LinearLayout) convertView
					.findViewById(R.id.action);
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Gives the row content a width equal to the display width, which is the distance the
		// horizontal scroll view then has to the action panel.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams();
		linearParams.width = width;
		holder.consumption_rel.setLayoutParams(linearParams);
		bitmapUtils.display(holder.imageIV, (String) mDataMap.get("goodsIconUrl"));
		holder.titleTV.setText((String) mDataMap.get("goodsName"));
		// Numeric fields are read as Double, as these casts require; counts and flags are
		// truncated to int, for example a goodsNum of 2.0 becomes 2.
		final double goodsUnitPriceD = (double) mDataMap.get("goodsUnitPrice");
		final int count = (int) ((double) mDataMap.get("goodsNum"));
		double paymentAmountD = (double) mDataMap.get("paymentAmount");
		final double orderDeliveryFeeD = (double) mDataMap.get("orderDeliveryFee");
		// Formats with exactly one decimal and no forced integer digit, using US symbols so the
		// point is always '.'; for example 8 gives "8.0" and 0.5 gives ".5". It is used only for
		// the delivery fee passed to the payment screen.
		final DecimalFormat df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
		final double orderPriceD=(double) mDataMap.get("orderPrice");
		holder.unitPrice.setText("￥" + changeDouble(goodsUnitPriceD));
		holder.unitCount.setText(count + "");
		holder.netPay.setText("￥" + changeDouble(paymentAmountD));
		holder.freightPay.setText("(运费: ￥" + changeDouble(orderDeliveryFeeD) + ")");
		final String orderNo = (String) mDataMap.get("orderNo");
		final String goodsNo = (String) mDataMap.get("goodsNo");

		// Status and commentFlag are turned into strings such as "3" from 3.0 so they can be
		// compared with the string literals below.
		String status = String.valueOf((int) (double) mDataMap.get("orderStatus"));

		String commentFlag = String.valueOf((int) (double) mDataMap.get("commentFlag"));  // 0：未评价
		// Status 0 shows a pay action, status 2 a confirm-receipt action, and statuses 3 and 4 an
		// evaluate action only while commentFlag is 0; the other listed statuses hide the action
		// button.
		if (status.equals("0")) {
			holder.orderState.setText("待付款");
			holder.orderAction.setText("付款");
			holder.orderAction.setBackgroundResource(R.drawable.order_pay_butt);
			holder.orderAction.setVisibility(View.VISIBLE);
		} else if (status.equals("1")) {
			holder.orderState.setText("待发货");
			holder.orderAction.setVisibility(View.GONE);
		} else if (status.equals("2")) {
			holder.orderState.setText("待收货");
			holder.orderAction.setText("确认收货");
			holder.orderAction.setBackgroundResource(R.drawable.order_assement_bett);
			holder.orderAction.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			holder.orderState.setText("已完成");
			if (commentFlag.equals("0")){
				holder.orderAction.setText("评价");
				holder.orderAction.setBackgroundResource(R.drawable.order_assement_bett);
				holder.orderAction.setVisibility(View.VISIBLE);
			}else {
				holder.orderAction.setVisibility(View.GONE);
			}
		} else if (status.equals("4")) {
			holder.orderState.setText("已完成");
			if (commentFlag.equals("0")){
				holder.orderAction.setText("评价");
				holder.orderAction.setBackgroundResource(R.drawable.order_assement_bett);
				holder.orderAction.setVisibility(View.VISIBLE);
			}else {
				holder.orderAction.setVisibility(View.GONE);
			}
		} else if (status.equals("5")) {
			holder.orderState.setText("已退货(未退款)");
			holder.orderAction.setVisibility(View.GONE);
		} else if (status.equals("6")) {
			holder.orderState.setText("已完成(已退款)");
			holder.orderAction.setVisibility(View.GONE);
		} else if (status.equals("7")) {
			holder.orderState.setText("已取消");
			holder.orderAction.setVisibility(View.GONE);
		}

		// Final copy of the holder so the click handler can read the button label that is current
		// when it is clicked.
		final Holder clickHolder = holder;
		holder.orderAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The handler chooses its behaviour by comparing the button's current label with
				// the same literals the status branch set, so the label texts and these checks
				// must be changed together.
				if (clickHolder.orderAction.getText().toString().equals("付款")){
					Intent intent = new Intent();
					intent.setClass(activity, BuyDetailsActivity.class);
					intent.putExtra("storeName", (String) mDataMap.get("storeName"));
					intent.putExtra("storeLogo", (String) mDataMap.get("storeLogo"));
					intent.putExtra("buynum", count);
					intent.putExtra("orderNo",orderNo);
					intent.putExtra("total_price",orderPriceD);
					intent.putExtra("goodsCurrentPrice",goodsUnitPriceD);
					intent.putExtra("deliveryFee",df.format(orderDeliveryFeeD));
					intent.putExtra("goodsIcon",(String) mDataMap.get("goodsIconUrl"));
					intent.putExtra("goodsName",(String) mDataMap.get("goodsName"));
					intent.putExtra("goodsId",goodsNo);
					intent.putExtra("storeNo", (String) mDataMap.get("storeNo"));
					// Seller id arrives as a Double and is passed as an integer string, for
					// example 1024.0 becomes "1024".
					intent.putExtra("sellerId", ((int)(double)mDataMap.get("sellerId"))+"");
					activity.startActivity(intent);
				}

				if (clickHolder.orderAction.getText().toString().equals("确认收货")){
					CustomDialog.Builder builderConf = new CustomDialog.Builder(activity);
					// The raw double is concatenated, so a price of 25.0 appears as "25.0" in the
					// message.
					builderConf.setMessage("你即将确认收货，系统将会向商家支付" + orderPriceD + "元");
					builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// customDialog is read when the button is clicked, after the create
							// call below has assigned it.
							confirmReceive(orderNo,position);
							customDialog.dismiss();
						}
					});
					builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
						}
					});
					// Assigned before show so the button handlers dismiss this dialog and not an
					// earlier one.
					customDialog = builderConf.create();
					customDialog.show();
				}

				if(clickHolder.orderAction.getText().toString().equals("评价")){
					Intent intent = new Intent(activity, AssessmentShopingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNo", orderNo);
					bundle.putString("goodsNo", goodsNo);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}

			}
		});


		// Tapping the row content opens the detail screen for this order number.
		holder.consumption_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShopingOrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderNo",orderNo);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		//设置删除订单按钮显示与隐藏
		if (status.equals("6") || status.equals("7") || status.equals("3") || status.equals("4")){
			// The delete button is shown only for statuses 3, 4, 6 and 7.
			holder.orderDelete.setVisibility(View.VISIBLE);
		}else {
			holder.orderDelete.setVisibility(View.GONE);
		}

		holder.orderDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.Builder builderConf = new CustomDialog.Builder(activity);
				builderConf.setMessage("确定删除订单？");
				builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the delete request for this row's order, then closes the dialog
						// while the request runs.
						deleteBuyerOrder(orderNo,position);
						customDialog.dismiss();
					}
				});
				builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
					}
				});
				customDialog = builderConf.create();
				customDialog.show();
			}
		});

		// On finger lift, snaps the horizontal scroll view either fully closed or fully open onto
		// the action panel, using half the panel width as the threshold.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isChange = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Holder viewHolder = (Holder) v.getTag();
					int scrollX = viewHolder.hSView.getScrollX();
					int actionW = viewHolder.action.getWidth();
					// For example, with a 200 px action panel a scroll of 90 px snaps back to 0,
					// and a scroll of 120 px snaps to 200.
					if (scrollX < (actionW / 2)) {
						viewHolder.hSView.smoothScrollTo(0, 0);
					} else {
						viewHolder.hSView.smoothScrollTo(actionW, 0);
					}
					isChange = true;
					break;
				}
				// Only ACTION_UP is reported as consumed; down and move events return false and
				// are not consumed here.
				return isChange;
			}
		});
		// A recycled row may have been left open, so it is scrolled back to the start before
		// reuse.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}

	/**
	 * 功能描述：确认收货
	 * @param orderNo 订单编号
	 */
	private void confirmReceive(String orderNo,final int position){
		MyLog.v(TAG, "getCheckingHomework()");
		// 检查网络
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning, activity
					.getResources().getString(R.string.please_check_network));
		} else {
			// ProgressDialog.show displays the dialog at once; on later calls the existing
			// instance is reused and shown again in onStart.
			if (progress == null) {
				progress = ProgressDialog.show(activity, null,
						activity.getString(R.string.waiting));
				progress.setCancelable(true);
			}
			// POST body is JSON holding memberId and orderNo, with the stored token in a header.
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(activity));	// 通行证

			String memberId = CommonSettingProvider.MainSet.getMemberId(activity);
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("memberId", memberId);
			jsonObject.addProperty("orderNo", orderNo);
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/morder/confirmReceive";
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
				@SuppressLint("ResourceAsColor")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The progress dialog is dismissed before the result is parsed, whatever the
					// response contains.
					progress.dismiss();		// 取消加载对话框
					MyLog.v(TAG, responseInfo.result);
					if (activity != null) {
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						// A null result map leaves the row unchanged and shows no toast.
						if (resultMap != null) {
							boolean isSuccess = (boolean) resultMap
									.get("isSuccess");
							if (isSuccess) {
								String resultMsg = (String) resultMap.get("resultMsg");
								CustomToast.show(activity, R.drawable.toast_right, resultMsg);
								// Writes 3.0 as a Double to match the cast in getView, so the
								// redraw shows the row as completed and, if commentFlag is 0, with
								// an evaluate action.
								datas.get(position).put("orderStatus", 3.0);
								ShopingOrderAdapter.this.notifyDataSetChanged();
							} else {
								String errorInfo = (String) resultMap.get("resultMsg");
								CustomToast.show(activity, R.drawable.toast_worning,
										errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (activity != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (activity != null) {
						progress.dismiss();
						CustomToast.show(activity, R.drawable.toast_worning, activity
								.getResources().getString(R.string.please_check_network));
					}
				}
			});
		}
	}

	/**
	 * 功能描述：删除订单
	 * @param orderNo 订单编号
	 */
	private void deleteBuyerOrder(String orderNo,final int position){
		MyLog.v(TAG, "getCheckingHomework()");
		// 检查网络
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning, activity
					.getResources().getString(R.string.please_check_network));
		} else {
			// Progress dialog handling is the same as in confirmReceive and uses the same shared
			// field.
			if (progress == null) {
				progress = ProgressDialog.show(activity, null,
						activity.getString(R.string.waiting));
				progress.setCancelable(true);
			}
			// The order map is captured before the request so the success callback removes this
			// exact object, even if positions shift while the request is pending.
			final Map<String, Object> item = datas.get(position);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(activity));	// 通行证

			String memberId = CommonSettingProvider.MainSet.getMemberId(activity);
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("memberId", memberId);
			jsonObject.addProperty("orderNo", orderNo);
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/morder/deleteBuyerOrder";
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
				@SuppressLint("ResourceAsColor")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progress.dismiss();		// 取消加载对话框
					MyLog.v(TAG, responseInfo.result);
					if (activity != null) {
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							boolean isSuccess = (boolean) resultMap
									.get("isSuccess");
							if (isSuccess) {
								String resultMsg = (String) resultMap.get("resultMsg");
								CustomToast.show(activity, R.drawable.toast_right, resultMsg);
								// Removed by object identity rather than by index.
								datas.remove(item);
								// size must be refreshed here because getCount returns the cached
								// value, not datas.size().
								size = datas.size();
								ShopingOrderAdapter.this.notifyDataSetChanged();
							} else {
								String errorInfo = (String) resultMap.get("resultMsg");
								CustomToast.show(activity, R.drawable.toast_worning,
										errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (activity != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On network failure the list is left unchanged and only a warning toast is
					// shown.
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (activity != null) {
						progress.dismiss();
						CustomToast.show(activity, R.drawable.toast_worning, activity
								.getResources().getString(R.string.please_check_network));
					}
				}
			});
		}
	}

	/**
	 * Rounds to two decimals by formatting and parsing back; parseDouble ignores the trailing
	 * space in the pattern's output. For example 2.456 gives 2.46 and 5.0 gives 5.0, so trailing
	 * zeros are lost when the result is put into text.
	 */
	public double changeDouble(Double dou){
		NumberFormat nf = new DecimalFormat("0.00 ", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(Double.parseDouble(nf.format(dou)));
	}

	/**
	 * Per-row view references kept in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	private final class Holder {
		ImageView imageIV;
		TextView titleTV;
		TextView unitPrice;
		TextView unitCount;
		TextView netPay;
		TextView freightPay;
		TextView orderAction;
		TextView orderState;
		TextView orderDelete;
		HorizontalScrollView hSView;
		LinearLayout action;
		LinearLayout consumption_rel;
	}

}
