/*
 * Shows a list of consumption orders built from server maps, one swipeable row each, and lets the
 * user open an order's detail, rate a paid order or cancel an unconfirmed one. getView binds each
 * row and wires four handlers: row click, rate click, delete click, and a touch handler that snaps
 * the horizontal scroller open or shut. Cancelling takes two steps. The delete handler stores a
 * confirmation dialog in customDialog, and that dialog's OK button calls deleteCommentOrder. That
 * method posts to the server and, on success, removes the map from datas, updates size and
 * refreshes the list.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.evlavex.android.zhanpianyi.activity.personalcenter.AssessmentActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyCommonOrderDetailActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ConusmptionOrderAdapter extends BaseAdapter {
	
	private String TAG = ConusmptionOrderAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Row count cached from datas. It must be re-read whenever datas changes, as refreshData and
	 * the delete success path do, or getCount disagrees with the list.
	 */
	private int size;
	private ProgressDialog progress;//进度条
	/**
	 * Last confirmation dialog built by a delete click. deleteCommentOrder and its callbacks
	 * dismiss it, so it must be assigned before that method runs.
	 */
	private CustomDialog customDialog;
	
	public BitmapUtils bitmapUtils;//图片加载工具类
	
	WindowManager wm;
	/**
	 * Screen width in pixels, read once. getView forces it onto each row's main block so that
	 * block fills the screen and the action buttons beyond it show only when the row is scrolled.
	 */
	int width ;
	
	public ConusmptionOrderAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
		// Images load through this one BitmapUtils instance, and the order placeholder shows both
		// while loading and when loading fails.
		bitmapUtils = new BitmapUtils(activity);   
		bitmapUtils.configDefaultLoadingImage(R.drawable.my_order_def_bg); //默认背景图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.my_order_def_bg); //加载失败图片
		wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * Swaps in a new list and re-reads size before notifyDataSetChanged so getCount matches it.
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		this.size = datas.size();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		final Map<String, Object> mDataMap = datas.get(position);
		Holder holder;
		if(convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_conumption, null);
			holder = new Holder();
			holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
			holder.titleTV = (TextView) convertView.findViewById(R.id.productName);
			holder.contentTV = (TextView) convertView.findViewById(R.id.payment);
			holder.distanceTV = (TextView) convertView.findViewById(R.id.order_state);
			holder.tradingTV = (TextView) convertView.findViewById(R.id.order_action);
			holder.orderDelete = (TextView) convertView.findViewById(R.id.order_delete);
			holder.orderComment = (TextView) convertView.findViewById(R.id.order_comment);
			holder.action = (LinearLayout) convertView.findViewById(R.id.comment_order_action);
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.comment_consumption_rel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件consumption_rel当前的布局参数 
		linearParams.width = width;
		
		holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件consumption_rel
		bitmapUtils.display(holder.imageIV, "" + mDataMap.get("storelogo"));
		
		holder.titleTV.setText("" + mDataMap.get("storeName"));
		// consumeAmount must be a Double. changeDouble cuts it to one decimal, so 25.46 shows as
		// "￥25.5".
		Double consumeAmount = (Double) mDataMap.get("consumeAmount");
		
		holder.contentTV.setText("￥" + changeDouble(consumeAmount));
		Double statusDouble = (Double) mDataMap.get("status");
		
		// storeId goes through toString and parseDouble, so both 12.0 and "12" yield 12.
		final int storeId = (int) Double.parseDouble(mDataMap.get("storeId").toString());
		final String status = String.format("%.0f", statusDouble);
		// Only statuses "1" (paid: rate button shown) and "0" (unconfirmed: delete button shown)
		// set the button visibility; any other status leaves the views as the recycled row had
		// them.
		if (status.equals("1")) {
			holder.distanceTV.setText("已支付");
			holder.orderComment.setVisibility(View.VISIBLE);
			holder.tradingTV.setVisibility(View.GONE);
			holder.orderDelete.setVisibility(View.GONE);
		}else if (status.equals("0")) {
			holder.distanceTV.setText("商家未确认");
			holder.tradingTV.setVisibility(View.GONE);
			holder.orderDelete.setVisibility(View.VISIBLE);
			holder.orderComment.setVisibility(View.GONE);
			
		}
		// holder is not final because of the branch above, so a final copy is taken for the
		// anonymous listeners.
		final Holder holder1 = holder;
		holder.orderComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while the label reads "评价". The order id is read from datas at click
				// time and, like the store id, is sent as a whole-number string.
				if (holder1.orderComment.getText().toString().equals("评价")) {
					String orderId = String.valueOf((int)(((Double) datas.get(position).get("id")).doubleValue())); 
					Intent intent = new Intent(activity, AssessmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("storeid", storeId+"");
					bundle.putString("type", "8");
					bundle.putString("orderId", orderId);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				
			}
		});
		
		//跳转至详情
		holder.consumption_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row map is wrapped in a one-element ArrayList so it can travel as a
				// Serializable extra under "mDataMap".
				Intent intent=new Intent(activity, MyCommonOrderDetailActivity.class);
				List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
				tmpData.add(mDataMap);
				intent.putExtra("mDataMap", (Serializable)tmpData);
				activity.startActivity(intent);
			}
		});
		
		//删除订单
		holder.orderDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// status was captured when the row was bound. An unconfirmed order ("0") asks for
				// confirmation; anything else shows a toast and scrolls the row shut.
				if (status.equals("0")) {
					CustomDialog.Builder builder = new CustomDialog.Builder(activity);
					builder.setMessage("您即将取消此订单");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
				        	deleteCommentOrder(position);
				        }
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							// Cancel only closes the dialog, and the order stays in the list.
							customDialog.dismiss();

						}
					});
					customDialog = builder.create();
					customDialog.show();
				}else {
					CustomToast.show(activity, R.drawable.toast_worning, "此订单不能删除");
					holder1.hSView.scrollTo(0, 0);
				}
			}
		});

		
		// On finger up the row snaps to whichever end is closer. With a 200 px action area,
		// scrollX 90 is under 100 and closes, while scrollX 120 opens fully to 200. Returning true
		// consumes only the up event; down and other events return false and pass on.
		convertView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					Holder viewHolder = (Holder) v.getTag();
					int scrollX = viewHolder.hSView.getScrollX();
					int actionW = viewHolder.action.getWidth();
					if (scrollX < actionW / 2) {
						viewHolder.hSView.smoothScrollTo(0, 0);
					} else {
						viewHolder.hSView.smoothScrollTo(actionW, 0);
					}
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// A recycled row may still be scrolled open from its previous item, so it is reset to
		// closed before reuse.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}
	/**
	 * View cache stored as each row's tag; the touch handler reads it back from the touched view.
	 */
	private final class Holder {
		LinearLayout action;
		HorizontalScrollView hSView;
		LinearLayout consumption_rel;
		ImageView imageIV;
		TextView titleTV;
		TextView contentTV;
		TextView distanceTV;
		TextView tradingTV;
		Button statusTV;
		TextView orderDelete;
		TextView orderComment;
	}
	
	
	/**
	 * 将取消的订单提交至服务器
	 * @param position
	 */
	public void deleteCommentOrder(final int position) {
		// The id must be a Double in the row map; 7.0 becomes "7" for the URL path.
		String id = String.valueOf((int)(((Double) datas.get(position).get("id")).doubleValue()));
		// Offline: the confirmation dialog is closed, a toast asks the user to check the network,
		// and no request is sent.
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			customDialog.dismiss();
			CustomToast.show(activity, R.drawable.toast_worning , activity.getResources().getString(R.string.please_check_network));
		}else {
			// The map itself is captured so that success removes it by reference, even if
			// positions shift while the request is in flight.
			final Map<String, Object> item = datas.get(position);
			final String token =  CommonSettingProvider.MainSet
					.getToken(activity);

			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			
			// The body is an empty JSON object, "{}"; the order id travels only in the URL path.
			JsonObject jsonObject = new JsonObject();
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String url = "http://203.0.113.10:80/mobile/api/v1/me/commonConsumptions/%s/delete";
			MyLog.v(TAG, "url = " + url);
			// The id fills the %s slot in the path; the url logged above is still the template.
			url = String.format(url, id);
			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.POST,url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (activity != null) {
								customDialog.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									
									// status may arrive as a string or a number; a number such as
									// 1.0 becomes "1".
									String status = null;
									if (resultMap.get("status") instanceof String) {
										status = (String) resultMap.get("status");
									}else {
										status = String.valueOf((int)(((Double) resultMap.get("status")).doubleValue()));
									}
									
									MyLog.v(TAG, "status = " + status);
									
									// On "1" the toast quotes the item's memberCredit, then size
									// is recalculated before the list is refreshed.
									if (status.equals("1")) {
									
										CustomToast.show(activity, R.drawable.toast_right, "订单取消成功" + "\n" +item.get("memberCredit") + "积分将返还至您的账户");
										datas.remove(item);
										size = datas.size();
										
										ConusmptionOrderAdapter.this.notifyDataSetChanged();
										
									}  else {
										// Any other status shows the server's message text.
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show(activity, R.drawable.toast_right, errorInfo);
									}
								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// A failure closes the dialog and shows the library's message in a
							// toast.
							customDialog.dismiss();
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (activity != null) {
								CustomToast.show(activity, R.drawable.toast_right, msg);
							}
						}
					});
		}
	}

	/**
	 * Rounds to one decimal with US symbols so the separator is always '.', then parses the text
	 * back; parseDouble trims the pattern's trailing space. Example: 3.14 formats as "3.1 " and
	 * returns 3.1.
	 */
	public double changeDouble(Double dou)
	{
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(Double.parseDouble(nf.format(dou)));
	}


}
