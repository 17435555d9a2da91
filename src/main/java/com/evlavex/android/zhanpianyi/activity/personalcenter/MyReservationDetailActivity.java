/*
 * Shows one restaurant reservation and lets the user act on it. The reservation arrives as a
 * serialized map in the launching Intent, and setData copies its fields into the views. setData
 * also derives the numeric status and id as whole-number strings, then initAction wires the
 * buttons from that status. The buttons open the merchant page, dial the store, or cancel the
 * booking after a confirmation dialog by sending a DELETE request. A static field holds the live
 * instance; onDestroy clears it so that network callbacks arriving later can detect this and
 * return early.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.CommonBuyActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.util.Map;

public class MyReservationDetailActivity extends BaseBackActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so a null here means the screen is gone; the HTTP
	 * callbacks test it before touching views.
	 */
	public static MyReservationDetailActivity myReservationDetailActivity;
	private TextView titleText, tvstorename, tvstoreaddress, tvtime,// 餐馆名字，地址，时间，
			tvdetial_personnum, tvactivity, tvextrarequest, tvcancel, tvResponse, tvphone, tvshowphone;// 就餐人数，活动相关，附加要求，取消
	private LinearLayout storeDetail, phoneLinear, llresponse;
	private RelativeLayout reservationRel;
	private ScrollView myReservationSc;
	private Map<String, Object> reserveData;
	private String reserveId;
	private String personCount;
	private String statusReply, storeresponse, storePhone, extraRequest;
	private int storeId;
	private CustomDialog customDialog;
	private ProgressDialog progress;
	private ImageView detailImg;
	private EditText costEd;

	private RelativeLayout order_detail_bottom;

	private TextView order_detail_status;
	/**
	 * Whole-number string form of the map's "id", built in setData; it is the id sent by the
	 * cancel request.
	 */
	String reservaID;

	private TelephonyManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reservation_detail);
		// Must be assigned before findView and initUpData, because later calls such as getToken
		// and the dialog builder use this static reference as their Context.
		myReservationDetailActivity = this;
		findView();
		initUpData();// 接收上一个activity传来的预约数据
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("预约详情");
		findView(R.id.left_title_img).setOnClickListener(this);
		myReservationSc = (ScrollView) findView(R.id.my_reservation_sc);
		reservationRel = (RelativeLayout) findView(R.id.order_detail_bottom);
		// 电话的那个侧层
		phoneLinear = (LinearLayout) findViewById(R.id.order_detial_lineartwo);
		tvstorename = (TextView) findViewById(R.id.order_storename);// 商户名称
		tvstoreaddress = (TextView) findViewById(R.id.order_storeaddress);
		tvtime = (TextView) findViewById(R.id.order_time);
		tvdetial_personnum = (TextView) findViewById(R.id.order_detial_personnum);
		tvactivity = (TextView) findViewById(R.id.order_activity);
		tvextrarequest = (TextView) findViewById(R.id.order_extrarequest);
		tvphone = (TextView) findViewById(R.id.contact_store);
		tvshowphone = (TextView) findViewById(R.id.order_phone);
		tvcancel = (TextView) findViewById(R.id.order_cancel);
		storeDetail = (LinearLayout) findViewById(R.id.order_detial_linearfirst);
		order_detail_bottom = (RelativeLayout) findViewById(R.id.order_detail_bottom);
		order_detail_status = (TextView) findViewById(R.id.order_detail_status);
		tvResponse = (TextView) findViewById(R.id.order_detail_info);
		llresponse = (LinearLayout) findViewById(R.id.reserves_response);

	}

//接收上一个activity传来的预约数据
	@SuppressWarnings("unchecked")
	private void initUpData() {
		// The caller must supply the "reserveData" extra; if it is absent the map is null and
		// size() throws. An empty map skips setData, so the views keep their layout defaults and
		// no actions are wired.
		reserveData = (Map<String, Object>) this.getIntent().getSerializableExtra("reserveData");
		if (reserveData.size() != 0) {
			setData(reserveData);
		}
	}

	// 去接收一个订单号，开始获取其他相关信息
	private void initData() {
		reserveId = this.getIntent().getStringExtra("reserveId");
		String token = CommonSettingProvider.MainSet.getToken(myReservationDetailActivity);
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					this.getResources().getString(R.string.please_check_network));
			myReservationSc.setVisibility(View.GONE);
			reservationRel.setVisibility(View.GONE);
		} else {
			myReservationSc.setVisibility(View.VISIBLE);
			reservationRel.setVisibility(View.VISIBLE);
			progress = ProgressDialog.show(this, null, myReservationDetailActivity.getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/reserve/%s";
			url = String.format(url, reserveId);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(MyReservationDetailActivity.this).send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							progress.dismiss();
							if (myReservationDetailActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String status = null;
								// The server may send status as text or as a number; a number is
								// assumed to be parsed as a Double, so 1.0 becomes "1" through
								// intValue.
								if (resultMap.get("status") instanceof String) {
									status = (String) resultMap.get("status");
								} else {
									status = String.valueOf(((Double) resultMap.get("status")).intValue());

								}

								MyLog.v(TAG, "status = " + status);
								if (status.equals("1")) {
									// Passes the whole response map, so the reservation fields are
									// read from the response's top level, in the same shape as the
									// Intent's map.
									setData(resultMap);
								} else {
									String errorInfo = (String) resultMap.get("message");
									CustomToast.show(MyReservationDetailActivity.this, R.drawable.toast_right,
											errorInfo);
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (myReservationDetailActivity == null) {
								return;
							}
							progress.show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progress.dismiss();
							CustomToast.show(myReservationDetailActivity, R.drawable.toast_right, msg);
						}
					});

		}

	}

	private void setData(Map<String, Object> resultMapData) {
		Map<String, Object> resultMap = resultMapData;
		// Concatenating with "" turns a missing key into "null", which makes parseDouble throw. A
		// value such as 12.0 becomes 12, the int passed to MerchantsActivity.
		storeId = (int) Double.parseDouble("" + resultMap.get("storeId"));// 这个需要取整
		String reservestTime = "" + resultMap.get("reserveTime");// 时间
		tvstorename.setText("" + resultMap.get("storeName"));// 商店名称
		tvstoreaddress.setText("" + resultMap.get("storeAddress"));// 店家地址
		// Keeps the first 16 characters, the date plus hours and minutes in a "yyyy-MM-dd
		// HH:mm..." string. The value must be at least 16 characters long or substring throws.
		reservestTime = reservestTime.substring(0, 16);// 截断时间
		tvtime.setText(reservestTime);
		Double DataDouble = ((Double) resultMap.get("personCount")).doubleValue();
		// "%.0f" prints no decimals and rounds half up, so 4.0 shows as "4" and 2.5 would show as
		// "3". The cast above needs the value to be a Double.
		personCount = String.format("%.0f",DataDouble);
		tvdetial_personnum.setText("" + personCount);// 就餐人数
		tvactivity.setText("" + resultMap.get("activityName"));
		extraRequest = (String) resultMap.get("extraRequest");// 餐厅备注
		// Treats both an empty value and the literal text "null" as absent, because a JSON null
		// may reach here as that string.
		if (StringUtils.isEmpty(extraRequest) || extraRequest.equals("null")) {
			tvextrarequest.setText("无备注");
		} else {
			tvextrarequest.setText(extraRequest);// 餐厅备注
		}
		storePhone = (String) resultMap.get("storePhone");// 商家电话
		if (StringUtils.isEmpty(storePhone) || storePhone.equals("null")) {
			tvshowphone.setText("暂无该商家电话");
		} else {
			tvshowphone.setText(storePhone);// 商家电话
		}
		storeresponse = (String) resultMap.get("responseText");// 商家回复信息
		// The reply panel is shown only when there is real reply text; otherwise it is hidden, and
		// the placeholder text is set on the hidden view.
		if (storeresponse == null || storeresponse.equals("null") || storeresponse.equals("")) {
			tvResponse.setText("暂无回复");
			llresponse.setVisibility(View.GONE);
		} else {
			tvResponse.setText(storeresponse);// 商家回复
			llresponse.setVisibility(View.VISIBLE);
		}
		// 预约订单状态
		Double DataDouble2 = ((Double) resultMap.get("status")).doubleValue();
		// The status becomes "0" to "5" this way; initAction compares it against these exact
		// strings.
		statusReply = String.format("%.0f",DataDouble2);
		Double DataDouble3 = (Double) resultMap.get("id");
		reservaID = String.format("%.0f",DataDouble3);
		// Runs after statusReply, storePhone and storeId are set, because the listeners it
		// installs read those fields.
		initAction();
	}

	/**
	 * 根据商家回复的状态进行判断
	 */
	private void initAction() {
		// Statuses 0 (pending) and 1 (accepted) show the cancel button and bottom bar. Statuses 2
		// to 5 hide the bar. Any other value leaves the status text and bar as the layout set
		// them. The cancel button's visibility is only changed for 0 and 1.
		if (statusReply.equals("0")) {
			tvcancel.setVisibility(View.VISIBLE);
			order_detail_status.setText("申请中，等待商户确认");
			order_detail_bottom.setVisibility(View.VISIBLE);
		} else if (statusReply.equals("1")) {
			tvcancel.setVisibility(View.VISIBLE);
			order_detail_status.setText("商家已经接受用户的预约");
			order_detail_bottom.setVisibility(View.VISIBLE);
		} else if (statusReply.equals("2")) {
			order_detail_bottom.setVisibility(View.GONE);
			order_detail_status.setText("商家拒绝了用户的预约");
		} else if (statusReply.equals("3")) {
			order_detail_bottom.setVisibility(View.GONE);
			order_detail_status.setText("此预约单已经消费");
		} else if (statusReply.equals("4")) {
			order_detail_bottom.setVisibility(View.GONE);
			order_detail_status.setText("此预约单已经取消");
		} else if (statusReply.equals("5")) {
			order_detail_bottom.setVisibility(View.GONE);
			order_detail_status.setText("此预约单已经过期");
		}
		storeDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// This call replaces the listener set just above, so taps on the store block go to onClick
		// and open the merchant page.
		storeDetail.setOnClickListener(this);
		tvcancel.setOnClickListener(this);
		phoneLinear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						int simState = manager.getSimState();
						// Only an absent SIM is rejected; other SIM states still go on to the
						// dialer.
						if (simState == TelephonyManager.SIM_STATE_ABSENT) {
							UIUtil.showToasts(myReservationDetailActivity, "请确认sim卡是否插入或者sim卡暂时不可用!");
							return;
						}

						if (storePhone != null && !"".equals(storePhone.trim())) {

							// ACTION_DIAL only opens the dialer with the number filled in and does
							// not place the call. An empty or blank phone skips it silently, but
							// the literal "null" string would still be dialed.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storePhone));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

						return;
					}
				});
	}

	/**
	 * Sends an authenticated DELETE to the cancel endpoint for the given id. Success is judged by
	 * the response's "status" being the string "1", and then the screen closes.
	 */
	private void RemoveReservation(String reserveId) {
		MyLog.v(TAG, "getResversionList()");
		String token = CommonSettingProvider.MainSet.getToken(myReservationDetailActivity);
		if (!XutilsHttpClient.isNetWorkAvaiable(myReservationDetailActivity)) {
			CustomToast.show(myReservationDetailActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/reserve/%s/cancel";
			url = String.format(url, reserveId);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(myReservationDetailActivity).send(HttpRequest.HttpMethod.DELETE, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (myReservationDetailActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String status = null;
								if (resultMap.get("error") instanceof String) {
									status = (String) resultMap.get("status");
								} else {
									status = (String) resultMap.get("status");
								}

								MyLog.v(TAG, "status = " + status);
								// "1".equals keeps a missing status from throwing. The cast above
								// still requires status to be text, unlike initData, which also
								// accepts a number.
								if ("1".equals(status)) {
									CustomToast.show(myReservationDetailActivity, R.drawable.toast_right,
											"" + resultMap.get("message"));
									// Closes the detail screen once cancellation succeeds; the
									// server's message is shown as a toast first.
									finish();
								} else {
									String errorInfo = (String) resultMap.get("message");
									CustomToast.show(myReservationDetailActivity, R.drawable.toast_right, errorInfo);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (myReservationDetailActivity == null) {
								return;
							}
							CustomToast.show(myReservationDetailActivity, R.drawable.toast_worning, msg);

						}
					});
		}
	}

	private void btnPay() {
		Intent intent = new Intent(myReservationDetailActivity, CommonBuyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.order_detial_linearfirst:
			Intent intent = new Intent(MyReservationDetailActivity.this, MerchantsActivity.class);// 跳到商户界面
			intent.putExtra("storeId", storeId);
			startActivity(intent);
			break;

		// Asks for confirmation before cancelling. Both buttons dismiss through the customDialog
		// field, which is assigned below before either button can be tapped.
		case R.id.order_cancel:
			CustomDialog.Builder builderConf = new CustomDialog.Builder(myReservationDetailActivity);
			builderConf.setMessage("你确定取消预约吗?");
			builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Uses reservaID from setData; if setData never ran, this is null and the URL
					// is built with "null" in place of the id.
					RemoveReservation(reservaID);
					customDialog.dismiss();
				}
			});
			builderConf.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
				}
			});
			customDialog = builderConf.create();
			customDialog.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before the superclass teardown so that any request still in flight sees null and
		// skips its UI updates.
		myReservationDetailActivity = null;
		super.onDestroy();
	}

}
