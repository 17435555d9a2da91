/*
 * Binds a list of consumption orders, each a map of JSON fields whose numbers arrive as Double, to
 * swipeable rows. getView reuses a Holder per row and widens the content area to the screen width
 * so the action strip stays off-screen inside the HorizontalScrollView. It also wires the content,
 * comment and delete taps. A delete tap creates customDialog, and only its confirm button calls
 * deleteBuyerOrder, whose callbacks dismiss that same dialog. On success the callback removes the
 * order from datas, so datas and size must change together.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.AssessmentActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyLifeOrderDetailActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ActiveOrderAdapter extends BaseAdapter {
	private String TAG = ActiveOrderAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas ;
	/**
	 * Cached item count returned by getCount; every change to datas must recompute it, as
	 * refreshData and the delete success path do.
	 */
	private int size;
	private ProgressDialog progress;
	public BitmapUtils bitmapUtils;
	/**
	 * Confirmation dialog from the most recent delete tap, shared by its own buttons and by
	 * deleteBuyerOrder's callbacks, which dismiss it.
	 */
	private CustomDialog customDialog;
	WindowManager wm;// 获取屏幕宽度
	/**
	 * Screen width in pixels, measured once in the constructor and reused for every row.
	 */
	int width;

	public ActiveOrderAdapter(Activity activity,
			List<Map<String, Object>> datas ) {
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.my_order_def_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.my_order_def_bg);
		wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Keeps the caller's list reference and recomputes size before notifying, so getCount matches
	 * the new list.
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
		// Returns null for every position; row data is read directly from datas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by all rows: the content tap listener writes it, so it holds the id of the last order
	 * tapped.
	 */
	private String id;//订单id	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = "+ convertView);
		// Captured for the content tap listener so the click uses this row's map.
		final Map<String,Object> mDataMap = datas.get(position);
		final Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_active_order, null);
			holder = new Holder();
			holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
			holder.titleTV = (TextView) convertView // 店名
					.findViewById(R.id.productName);
			holder.contentTV = (TextView) convertView // 支付现金
					.findViewById(R.id.payment);
			holder.distanceTV = (TextView) convertView
					.findViewById(R.id.order_state); // 订单状态
			holder.tradingTV = (TextView) convertView
					.findViewById(R.id.order_action);
			holder.orderDelete = (TextView) convertView
					.findViewById(R.id.order_delete);
			holder.commentView = (TextView) convertView.findViewById(R.id.activity_order_comment);
			holder.action = (LinearLayout) convertView.findViewById(R.id.activity_order_action);
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.activity_consumption_rel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		  // Making the content exactly as wide as the screen pushes the action strip past the
		  // right edge, so it shows only after a swipe; the cast requires the parent to be a
		  // LinearLayout.
		  LayoutParams linearParams =(LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件当前的布局参数
          linearParams.width = width;// 控件的宽强制设成屏幕宽度
          holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
          
		bitmapUtils.display(holder.imageIV, datas.get(position)
				.get("activityPicture") + ""); // 图片
		holder.titleTV.setText(datas.get(position).get("storeName") + ""); // 店名
		holder.contentTV.setText("￥" + datas.get(position).get("consumeAmount")); // 金额
		
		// Status comes back as a Double; "%.0f" gives 1.0 -> "1" and 0.0 -> "0", and it rounds, so
		// 0.6 would become "1".
		Double statusDouble = (Double)datas.get(position).get("status");
		final String status = String.format("%.0f", statusDouble);
		
		// Parsing toString() accepts either a Double or a numeric string, e.g. "12.0" -> 12.
		final int storeId = (int) Double.parseDouble(datas.get(position).get("storeId").toString());
		if (status.equals("1")) {
			holder.distanceTV.setText("已支付");
			holder.commentView.setVisibility(View.VISIBLE);
			holder.orderDelete.setVisibility(View.GONE); //已支付订单不能取消
		} else {
			holder.distanceTV.setText("商家未确认");
			holder.orderDelete.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.GONE);
		}
		
		holder.consumption_rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, MyLifeOrderDetailActivity.class);
				List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
				tmpData.add(mDataMap);
				BigDecimal bd=new BigDecimal(tmpData.get(0).get("id")+"");
				id = bd.stripTrailingZeros().toPlainString();
				intent.putExtra("id", id); // 订单id
				activity.startActivity(intent);
			}
		});
		
		// Overrides the visibility set above: delete appears only for status exactly "0", so other
		// non-"1" statuses show the unconfirmed text without a delete button.
		if(status.equals("0")){
			holder.orderDelete.setVisibility(View.VISIBLE);
		}else{
			holder.orderDelete.setVisibility(View.GONE);
		}
		final Holder itemHolder = holder;
		holder.orderDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is checked again at tap time; for other statuses a toast is shown and the
				// row scrolls shut.
				if(status.equals("0")){
				CustomDialog.Builder builder = new CustomDialog.Builder(activity);
				builder.setMessage("您即将取消此订单");
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Position is captured at bind time; deleteBuyerOrder reads datas at that
						// index when the user confirms.
						deleteBuyerOrder(position);
					}
				});
				builder.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// customDialog is assigned below before show(), so it is set by the time
						// this button can be pressed.
						customDialog.dismiss();
					}
				});
				customDialog = builder.create();
				customDialog.show();
				}else{
					 CustomToast.show(activity, R.drawable.toast_worning, "此订单不能删除");
		            itemHolder.hSView.scrollTo(0, 0);
				}
			}
		});
		
		holder.commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Requires id to be a Double; the double-to-int cast drops the fraction, e.g.
				// 1234.0 -> "1234".
				final String orderId  = (int) (double) (Double)datas.get(position).get("id")+"";
				Intent intent = new Intent(activity,AssessmentActivity.class);
				intent.putExtra("storeid", storeId+"");
				intent.putExtra("type", "9");
				intent.putExtra("orderId", orderId);
				activity.startActivity(intent);
			}
		});
		// On finger lift, snaps the swipe to one of two positions. With actionW 200, scrollX 80 (<
		// 100) snaps shut, while 130 opens fully to 200; returning true consumes only the lift.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// v is this row's convertView, whose tag was set to the Holder when it was
					// inflated.
					Holder viewHolder = (Holder) v.getTag();
					int scrollX = viewHolder.hSView.getScrollX(); // 当前显示部分X轴起始坐标
					int actionW = viewHolder.action.getWidth(); // 隐藏区域长度
					if (scrollX < actionW / 2) { // 当前显示部分小于隐藏区域一半
						viewHolder.hSView.smoothScrollTo(0, 0); // 整个内容部分往左滑
					} else {
						viewHolder.hSView.smoothScrollTo(actionW, 0); // 隐藏区域往左滑
					}
					result = true;
					break;
				}
				return result;
			}
		});
		// A recycled row may still be swiped open from its previous item, so it is closed before
		// reuse.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}
	
	/**
	 * Sends the cancel request for the order at position and updates the list on success; the
	 * confirm dialog must already exist.
	 */
	private void deleteBuyerOrder(int position) {	
		// Truncates the Double id, e.g. 56.0 -> "56", for use in the URL path.
		String id = (int)(double)(Double) datas.get(position).get("id")+"";
		// Offline: closes the dialog and warns the user without sending a request.
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			customDialog.dismiss();
			CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
			return;
		}
		// The map is captured so that success removes this order even if positions have shifted
		// meanwhile.
		final Map<String, Object> item = datas.get(position);
		String token = CommonSettingProvider.MainSet.getToken(activity);
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token",token);
		// The body is an empty JSON object; the order is identified by the URL and the user by the
		// token header.
		JsonObject jsonObject = new JsonObject();
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/me/consumptions/%s/delete";
		url = String.format(url, id);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(activity).send(
				HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (activity != null) {
							customDialog.dismiss();
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null && !resultMap.equals("")){
								String status;
								// The server may send status as a string or a number; a numeric
								// 1.0 becomes "1".
								if (resultMap.get("status") instanceof String) {
									status = (String)resultMap.get("status");
								} else {
									status = (int) (double)(Double)resultMap.get("status")+"";
								}
								MyLog.v(TAG, "status = " + status);
								if (status.equals("1")) {
									CustomToast.show(activity, R.drawable.toast_right, "订单取消成功\n"+item.get("memberCredit")
											+ "积分将返还至您的账户");
									// List.remove(Object) uses Map equality, so it removes the
									// first entry whose contents equal item; size is then
									// recomputed to stay in step.
									datas.remove(item);
									size = datas.size();
									notifyDataSetChanged();
								} else {
									// Any other status shows the server's message text.
									String errorInfo = (String) resultMap.get("message");
									CustomToast.show(activity, R.drawable.toast_right, errorInfo);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG,"onFailure() : msg = " + msg);
						if (activity != null) {
							// On failure the dialog is closed and the library's message is shown.
							customDialog.dismiss();
							CustomToast.show(activity, R.drawable.toast_right,msg);
						}
					}
				});
		
	}	

	
	
	/**
	 * Views looked up once per inflated row and stored as that row's tag.
	 */
	private final class Holder {
		ImageView imageIV;
		TextView titleTV;
		TextView contentTV;
		TextView distanceTV;
		TextView tradingTV;
		Button statusTV;
		TextView orderDelete;
		HorizontalScrollView hSView;
		TextView commentView;
		LinearLayout action; //左划删除区域
		LinearLayout consumption_rel;//整个订单区域
	}
}
