/*
 * Shows a list of promotional messages as swipeable rows. Clicking a row opens a merchant page,
 * and tapping its hidden action area deletes the message on the server. getView binds each row
 * from datas and wires the click, delete and snap-scroll touch handlers. deleteOrder sends a
 * DELETE request and, on success, removes the map, updates size and refreshes the list. If that
 * delete empties the list, the constructor's handler receives what = 1. A status of -1 instead
 * builds a dialog whose OK clears personal data and closes screens.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyMessageActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.List;
import java.util.Map;

public class FavorableMessageAdapter extends BaseAdapter {
	
	private String TAG = MyReservationAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Receives what = 1 from deleteOrder when the last message is removed. It is dereferenced at
	 * that point, so it must be non-null whenever a delete can empty the list.
	 */
	private Handler handler;
	/**
	 * Cached row count; refreshData and a successful delete re-read it from datas.
	 */
	private int size;
	
	WindowManager wm;
	/**
	 * Screen width applied to each row's main block, so the action area lies past the screen edge
	 * until the row is scrolled.
	 */
	int width ;
	/**
	 * 
	 * @param activity
	 * @param datas
	 * @param handler 当数据为空时发送消息Handler.what = 1
	 */
	public FavorableMessageAdapter(Activity activity, List<Map<String, Object>> datas, Handler handler) {
		MyLog.v(TAG, "MyReservationAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.handler = handler;
		this.size = datas.size();
		wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
	}
	
	/**
	 * Replaces the list and re-reads its size before notifying.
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
		// Reuses convertView's Holder when given one; otherwise it inflates the row and stores a
		// new Holder as its tag.
		Holder holder;
		if(convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_message_favorable, null);
			holder = new Holder();
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.favorableSubject = (TextView) convertView.findViewById(R.id.favorable_subject);
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.action = (LinearLayout) convertView.findViewById(R.id.action);
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件consumption_rel当前的布局参数 
		linearParams.width = width;
		
		holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件consumption_rel
		
		// body may be missing and is skipped when null. sentDate and subject are read with
		// toString and must be present.
		if (datas.get(position).get("body") != null) {
			holder.msgContent.setText(datas.get(position).get("body").toString());
		}
		holder.msgTime.setText(datas.get(position).get("sentDate").toString());
		holder.favorableSubject.setText(datas.get(position).get("subject").toString());
		
		// marketingType arrives as a Double, e.g. 2.0 becomes "2".
		final String marketingType = String.valueOf((int)((Double)datas.get(position).get("marketingType")).doubleValue()); 
		// relatedInfo is split on '|' and its second segment is taken as the store id. "abc|25"
		// yields "25"; a value with no '|' yields "", and the row click then does nothing.
		final String strArry[] = ((String)datas.get(position).get("relatedInfo")).split("\\|");
		String tmpStoreId = "";
		if (strArry.length >= 2) {
			tmpStoreId = strArry[1];
		}
		final String storeId = tmpStoreId;
		
		holder.consumption_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!storeId.equals("")) {
					
						// Each of types "0" to "3" opens the merchant page for the store with its
						// own starting tab: 0→3, 1→0, 2→1, 3→2. Other types do nothing. storeId is
						// trimmed and parsed as a double, so " 25 " becomes 25.
						if (marketingType.equals("0")) {//双转
							Intent intent=new Intent();
							intent.setClass(activity, MerchantsActivity.class);
							intent.putExtra("storeId", (int)(Double.parseDouble(storeId.trim())));
							intent.putExtra("defaultTab", 3);
							activity.startActivity(intent);
						} else 
						if (marketingType.equals("1")) {//消费
							Intent intent=new Intent();
							intent.setClass(activity, MerchantsActivity.class);
							intent.putExtra("storeId", (int)(Double.parseDouble(storeId.trim())));
							intent.putExtra("defaultTab", 0);
							activity.startActivity(intent);
						}else 
						if (marketingType.equals("2")) {//订房
							Intent intent=new Intent();
							intent.setClass(activity, MerchantsActivity.class);
							intent.putExtra("storeId", (int)(Double.parseDouble(storeId.trim())));
							intent.putExtra("defaultTab", 1);
							activity.startActivity(intent);
						}else 
						if (marketingType.equals("3")) {//出行
							Intent intent=new Intent();
							intent.setClass(activity, MerchantsActivity.class);
							intent.putExtra("storeId", (int)(Double.parseDouble(storeId.trim())));
							intent.putExtra("defaultTab", 2);
							activity.startActivity(intent);
						}
					
					
				}
			
			}
		});
		
		

		// Tapping the action area deletes the message immediately, with no confirmation.
		holder.action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteOrder(position);
			}
		});
		
		
		// On finger up the scroller snaps shut or fully open depending on whether it passed half
		// the action width; with 160 px, scrollX 70 closes and 90 opens. Only the up event is
		// consumed.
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
		// A reused row may still be scrolled open from its previous item, so it is reset to
		// closed.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}
	
	
	
	
	/**
	 * View cache held in each row's tag and read back by the touch handler.
	 */
	private final class Holder {
		LinearLayout action;
		HorizontalScrollView hSView;

		LinearLayout consumption_rel;
		TextView msgContent;
		TextView msgTime;
		TextView favorableSubject;
		
	}

	/**
	 * 删除该条消息
	 * @param position
	 */
	private void deleteOrder(final int position) {
		
		// Offline: only a toast is shown and no request is sent.
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning , activity.getResources().getString(R.string.please_check_network));
			
			} else {
				// The map is captured so that success removes it by reference even if the list
				// shifted during the request.
				final Map<String, Object> item = datas.get(position);
				final String token =  CommonSettingProvider.MainSet
						.getToken(activity);

				RequestParams params = new RequestParams();
				params.addHeader("Content-Type", "application/json");
				params.addHeader("token", token);
				String url = "http://203.0.113.10:80/mobile/api/v1/messages/%s";
				// The message id fills the %s slot; a Double id of 15.0 gives a path ending in 15.
				url = String.format(url, (int)((Double)datas.get(position).get("id")).doubleValue());
				MyLog.v(TAG, "url = " + url);
				XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.DELETE,url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (activity != null) {
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								
								String status = null;
								// status may be a string or a number; a number such as 1.0 becomes
								// "1".
								if (resultMap.get("status") instanceof String) {
									status = (String) resultMap.get("status");
								}else {
									status = String.valueOf((int)(((Double) resultMap.get("status")).doubleValue()));
								}
								
								MyLog.v(TAG, "status = " + status);
								
								if (status.equals("1")) {
								
									CustomToast.show(activity, R.drawable.toast_right, "删除成功");
									datas.remove(item);
									size = datas.size();
									
									FavorableMessageAdapter.this.notifyDataSetChanged();
									// After the last message is removed, what = 1 tells the owner
									// the list is empty.
									if (size == 0) {
										handler.sendEmptyMessage(1);
									}
									
								} else if(status.equals("-1")) {
									// For status -1, the dialog's OK button dismisses it, clears
									// personal data, and finishes this activity plus the static
									// message and personal center activities when they are set.
									final AlertDialogUI builder = new AlertDialogUI(activity);
									builder.setMessage(activity.getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton("确定", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											builder.dismiss();
											ClearPersonalData.clearPersonalData(activity);
											activity.finish();
											if (MyMessageActivity.myMessageActivity != null) {
												MyMessageActivity.myMessageActivity.finish();
											}
											if (PersonalCenterActivity.personalCenterActivity != null) {
												PersonalCenterActivity.personalCenterActivity.finish();
											}
										}
									});
								} else {
									// Other statuses show the server's message field as a warning
									// toast.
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
							CustomToast.show(activity, R.drawable.toast_worning, msg);
						}
					}
				});
			}
	}
}
