/*
 * Lists the member's contact addresses as swipeable rows whose revealed action strip deletes an
 * address. Tapping a row's content either opens the editor or, when AddresssActivity.ADDRESS_TAG
 * is set, returns that address as a result and finishes the address screen. A delete posts the
 * address id and member id. On success the entry is removed through refreshData, and an empty
 * message is sent to the Handler given at construction so the owning screen can react. A row's
 * defFlag chooses which of two default labels is visible.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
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
import com.evlavex.android.zhanpianyi.activity.personalcenter.AddresssActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.EditAddressActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Log lines from this adapter appear under MyReservationAdapter's simple name.
	 */
	private String TAG = MyReservationAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Item count returned by getCount, recomputed by refreshData.
	 */
	private int size;
	public BitmapUtils bitmapUtils;
	private WindowManager wm;// 获取屏幕宽度
	private int width;
	/**
	 * Receives one empty message after each successful delete; must not be null.
	 */
	private Handler mHandler;

	public AddressAdapter(Activity activity,
			List<Map<String, Object>> datas,  Handler mHandler) {
		MyLog.v(TAG, "MyReservationAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		this.mHandler = mHandler;
		wm = (WindowManager) this.activity.getSystemService(activity.WINDOW_SERVICE);
		// Screen width in pixels, measured once and applied to every row's content area.
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Also used after a delete with the same list, purely to recompute size and redraw.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = "	+ convertView);
		final Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),R.layout.item_address, null);
			holder = new Holder();
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.action = (LinearLayout) convertView.findViewById(R.id.action);
			
			holder.consumption_rel = (LinearLayout) convertView.findViewById(R.id.consumption_rel);
			
			holder.name_tv = (TextView) convertView.findViewById(R.id.nameEd);
			holder.tel_tv = (TextView) convertView.findViewById(R.id.telEd);
			holder.addr_tv = (TextView) convertView.findViewById(R.id.addrEd);
			holder.moren_tv = (TextView) convertView.findViewById(R.id.moren_tv);
			holder.moren_tv2 = (TextView) convertView.findViewById(R.id.moren_tv2);
			holder.moren_iv = (ImageView) convertView.findViewById(R.id.moren_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		  // Making the content exactly as wide as the screen keeps the delete strip off-screen
		  // until the row is swiped.
		  LayoutParams linearParams =(LayoutParams) holder.consumption_rel.getLayoutParams(); //取控件当前的布局参数
          linearParams.width = width;// 控件的宽强制设成屏幕宽度
          holder.consumption_rel.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		holder.name_tv.setText(datas.get(position).get("contactsName") + "");
		holder.tel_tv.setText(datas.get(position).get("contactsPhone") + "");
		holder.addr_tv.setText(datas.get(position).get("fullAddress") + "");
		// Makes the whole row clickable with no action; real taps are handled by consumption_rel
		// and action.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		holder.action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes at once with no confirmation; if addressId is stored as a Double, string
				// concatenation yields text like "15.0".
				DeleteRecevieAddress(datas.get(position).get("addressId") + "", position);										
			}
		});
		holder.consumption_rel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses a static flag from AddresssActivity. When false, the row's map goes to the
				// editor in a one-element ArrayList, which must be Serializable along with its
				// map. When true, the four fields are returned as strings under result code 999.
				if(!AddresssActivity.ADDRESS_TAG){ //非选择模式时进入编辑页面，否则返回所选地址
					Intent intent = new Intent(activity, EditAddressActivity.class);
					List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
					listData.add(datas.get(position));
					intent.putExtra("mapList", (Serializable)listData);
					activity.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("contactsName", datas.get(position).get("contactsName")+"");
					intent.putExtra("contactsPhone", datas.get(position).get("contactsPhone")+"");
					intent.putExtra("fullAddress", datas.get(position).get("fullAddress")+"");
					intent.putExtra("addressId", datas.get(position).get("addressId")+"");
					activity.setResult(999, intent);
					AddresssActivity.addresssActivity.finish();
				}
			}
		});
		
		
		// On finger lift, snaps the swipe shut if scrolled less than half the strip width,
		// otherwise fully open; with a width of 160, 70 closes and 90 opens to 160.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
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
		// Requires defFlag to be a Double; 1 shows moren_tv, and any other value shows moren_tv2.
		int defflag = new Double((Double) datas.get(position).get("defFlag")).intValue();
		if(1==defflag){
			holder.moren_tv2.setVisibility(View.GONE);
			holder.moren_tv.setVisibility(View.VISIBLE);
		}else{
			holder.moren_tv.setVisibility(View.GONE);
			holder.moren_tv2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * Sends the delete for one address and removes that position's map from datas on success.
	 */
	private void DeleteRecevieAddress(String addressId, int position) {
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning, activity.getResources()
					.getString(R.string.please_check_network));
			return;
		}
		final Map<String, Object> item = datas.get(position);
		// The stored member id must be numeric text, or parseInt throws NumberFormatException.
		int menberid = Integer.parseInt(CommonSettingProvider.MainSet.getMemberId(activity));
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		JsonObject jsonObject = new JsonObject();
		// addressId is sent as a JSON string and memberId as a JSON number.
		jsonObject.addProperty("addressId", addressId);
		jsonObject.addProperty("memberId", menberid);
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/maddress/deleteRecevieAddress";
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(activity).send( HttpRequest.HttpMethod.POST,url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (activity != null) {
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if(resultMap != null){
								String error;
								// The server may send status as a string or a number; a numeric
								// 1.0 becomes "1".
								if(resultMap.get("status") instanceof String){
									error = (String)resultMap.get("status");
								}else{
									error = (int)(double)(Double)resultMap.get("status")+"";
								}
								MyLog.v(TAG, "error = " + error);
								if(error.equals("1")){
									// With status "1", isSuccess must be present, because unboxing
									// a null Boolean throws.
									Boolean resultBoolean = (Boolean)resultMap.get("isSuccess");
									if(resultBoolean){
										CustomToast.show(activity, R.drawable.toast_right, "删除成功");
										// Removes the first map equal to item, then refreshData
										// recomputes size and redraws the list.
										datas.remove(item);
										refreshData(datas);
										// A message with what 0 and no payload, delivered on the
										// Handler's thread.
										mHandler.obtainMessage().sendToTarget();
									}else{
										CustomToast.show(activity, R.drawable.toast_worning, "删除失败");
									}
								}else{
									String errorInfo = (String)resultMap.get("message");
									CustomToast.show(activity, R.drawable.toast_worning, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (activity == null) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG,"onFailure() : msg = " + msg+"****error-->"+error.getExceptionCode()+"***"+error.getStackTrace());
						if (activity == null) {
						}
						CustomToast.show(activity, R.drawable.toast_worning, activity.getResources()
								.getString(R.string.please_check_network));
					}
				});
		
	}	
	/**
	 * Views looked up once per inflated row and stored as that row's tag.
	 */
	private final class Holder {
		TextView titleTV;
		TextView name_tv;
		TextView tel_tv;
		TextView addr_tv;
		TextView moren_tv;
		TextView moren_tv2;
		TextView contentTV;
		TextView distanceTV;
		TextView tradingTV;
		Button statusTV;
		
		ImageView moren_iv;
		HorizontalScrollView hSView;
		LinearLayout action; //左划删除区域
		LinearLayout consumption_rel;//整个区域
	}
}
