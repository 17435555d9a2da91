/*
 * Displays one hotel order taken from the first entry of the list passed in the mDataMap extra,
 * and lets the user open the hotel's detail screen or cancel the order. onCreate binds views in
 * findView and then fills them in initData. Numeric fields arrive as Double and are truncated to
 * int, or printed without decimals, before use; check-in, check-out and creation times are handled
 * as epoch milliseconds. Cancelling goes through a confirmation dialog, after which
 * cancelOrderAction sends a GET with the order number and numeric id in its path. The static
 * hotelOrderdetailActivity reference, set in onCreate and cleared in onDestroy, gates the request
 * callbacks.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HotelOrderdetailActivity extends BaseBackActivity {
	public static HotelOrderdetailActivity hotelOrderdetailActivity;
	private Context context;
	
	private TextView titleText;
	
	private Button cancelOrderButton;
	/**
	 * Kept as a field so the dialog's button listeners can dismiss it; each tap on the cancel
	 * button builds and stores a new dialog.
	 */
	private CustomDialog customDialog;
	
	private TextView hotelName;
	private TextView mBeginEndDateTV;//间天
	private TextView hotelRoomtype;//房型
	private TextView hotelAllPrice;//结算
	private TextView hotelPayType;//支付
	private TextView roomCount;//间夜

	LinearLayout ly_hotel_all;
	/**
	 * 入住人
	 */
	LinearLayout mIntakeRoot1, mIntakeRoot2, mIntakeRoot3, mIntakeRoot4,
			mIntakeRoot5;
	TextView mIntakePeopleTV1, mIntakePeopleTV2, mIntakePeopleTV3,
			mIntakePeopleTV4, mIntakePeopleTV5;	
	/**
	 * 联系人
	 */
	TextView mHotelContactNameTV;
	TextView mHotelContactMobileTV;
	/**
	 *发票  
	 */
	LinearLayout mHotelInvoiceTitleRoot,mHotelInvoiceAddressRoot,mHotelInvoicePostcodeRoot;
	TextView mHotelInvoiceTitleTV,mHotelInvoiceAddressTV,mHotelInvoicePostcodeTV;
	/**
	 * 订单详情
	 */
	TextView mOrderTimeTV,mOrderNoTV;
	
	/**
	 * Replaced in initData by the intent extra; onClick and cancelOrderAction read only element 0,
	 * so the extra must hold a non-empty list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	RelativeLayout bottomViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		hotelOrderdetailActivity = this;
		setContentView(R.layout.activity_hotel_order_detailinfo);
		findView();
		// initData must follow findView because it writes into the views findView binds.
		initData();
	}

	private void findView() {
		// 标题
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("订单详情");
		findView(R.id.left_title_img).setOnClickListener(this);

		cancelOrderButton = (Button) findView(R.id.cancel_order);
		cancelOrderButton.setOnClickListener(this);

		hotelName = (TextView) findView(R.id.hotel_name);		
		mBeginEndDateTV = (TextView) findView(R.id.begin_end_date);		
		hotelRoomtype = (TextView) findView(R.id.hotel_roomtype);
		hotelAllPrice = (TextView) findView(R.id.hotel_all_price);
		hotelPayType = (TextView) findView(R.id.hotel_pay_type);
		roomCount = (TextView) findView(R.id.room_count);

		// 入住人
		mIntakeRoot1 = (LinearLayout) findView(R.id.intake_1_root);
		mIntakeRoot2 = (LinearLayout) findView(R.id.intake_2_root);
		mIntakeRoot3 = (LinearLayout) findView(R.id.intake_3_root);
		mIntakeRoot4 = (LinearLayout) findView(R.id.intake_4_root);
		mIntakeRoot5 = (LinearLayout) findView(R.id.intake_5_root);

		mIntakePeopleTV1 = (TextView) findView(R.id.hotel_intake_people_1);
		mIntakePeopleTV2 = (TextView) findView(R.id.hotel_intake_people_2);
		mIntakePeopleTV3 = (TextView) findView(R.id.hotel_intake_people_3);
		mIntakePeopleTV4 = (TextView) findView(R.id.hotel_intake_people_4);
		mIntakePeopleTV5 = (TextView) findView(R.id.hotel_intake_people_5);

		// 联系人
		mHotelContactNameTV = (TextView) findView(R.id.hotel_contact_name);
		mHotelContactMobileTV = (TextView) findView(R.id.hotel_contact_mobile);
		
		//发票
		mHotelInvoiceTitleRoot = (LinearLayout) findView(R.id.hotel_invoice_title_root);
		mHotelInvoiceAddressRoot = (LinearLayout) findView(R.id.hotel_invoice_address_root);
		mHotelInvoicePostcodeRoot = (LinearLayout) findView(R.id.hotel_invoice_postcode_root);
		mHotelInvoiceTitleTV = (TextView) findView(R.id.hotel_invoice_title);
		mHotelInvoiceAddressTV = (TextView) findView(R.id.hotel_invoice_address);
		mHotelInvoicePostcodeTV = (TextView) findView(R.id.hotel_invoice_postcode);
		
		//订单详情
		mOrderTimeTV = (TextView) findView(R.id.order_create_time);
		mOrderNoTV = (TextView) findView(R.id.order_no);
		bottomViewLayout = (RelativeLayout) findView(R.id.bottom_view);
		// Taps on this row open HotelDetailInformationActivity for the order's hotel.
		ly_hotel_all=(LinearLayout)findView(R.id.ly_hotel_all);
		ly_hotel_all.setOnClickListener(this);
	}

	private void initData() {
		dataList = (List<Map<String, Object>>) this.getIntent()
				.getSerializableExtra("mDataMap");
		
		// A null first entry returns early and leaves every view with its layout defaults,
		// including bottomViewLayout.
		if(dataList.get(0) == null) {
			return;
		}
		
		hotelName.setText((String)dataList.get(0).get("hname"));		
		// Truncates rather than rounds, so 358.6 is shown as "￥358".
		String orderAmount = String.valueOf((int) (double)(Double)dataList.get(0).get("orderAmount"));// 结算
		hotelAllPrice.setText("￥" + orderAmount);
		Double checkInTimeDouble = ((Double) dataList.get(0).get("checkInTime")).doubleValue();
		// "%.0f" prints the full digits, so a Double of 1.4E12 becomes "1400000000000", which
		// Long.valueOf can parse; String.valueOf would give "1.4E12" and fail.
		String checkInTime = String.format("%.0f", checkInTimeDouble);
		Double checkOutTimeDouble = ((Double) dataList.get(0).get("checkOutTime")).doubleValue();
		String checkOutTime = String.format("%.0f", checkOutTimeDouble);
		// getBeginAndEndDateInfo returns "" when a time is not numeric, so the field is then left
		// blank.
		mBeginEndDateTV.setText(Html.fromHtml(getBeginAndEndDateInfo(checkInTime, checkOutTime)));
		hotelRoomtype.setText((String)dataList.get(0).get("rname"));		
		String rooms = String.valueOf((int) (double)(Double)dataList.get(0).get("rooms"));
		roomCount.setText(rooms);
		// 入住人
		setIntakPeoplesInfo((String)dataList.get(0).get("passenger"));

		// 联系人和发票信息
		mHotelContactNameTV.setText((String)dataList.get(0).get("contacts"));
		// The contact phone comes from the invoicePhone key.
		mHotelContactMobileTV.setText((String)dataList.get(0).get("invoicePhone"));
		// The invoice rows are always hidden and cleared, whatever the order holds.
		mHotelInvoiceTitleRoot.setVisibility(View.GONE);
		mHotelInvoiceAddressRoot.setVisibility(View.GONE);
		mHotelInvoicePostcodeRoot.setVisibility(View.GONE);
		mHotelInvoiceTitleTV.setText("");
		mHotelInvoiceAddressTV.setText("");
		mHotelInvoicePostcodeTV.setText("");

		// 订单详情
		
		Double createDateDouble = ((Double) dataList.get(0).get("createDate")).doubleValue();
		String createDateString = String.format("%.0f", createDateDouble);
		// createDate is read as epoch milliseconds and formatted in the device's default time
		// zone.
		mOrderTimeTV.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(createDateString))));
		mOrderNoTV.setText((String)dataList.get(0).get("orderId"));
		
		// 11.0 becomes "11" here, so the string comparisons below match.
		String orderStatus = String.valueOf((int) (double)(Double)dataList.get(0).get("orderStatus"));
		
		// 仅状态 "1" 和 "11" 的订单可以取消
		if ("1".equals(orderStatus) ||
				"11".equals(orderStatus)) {
			
			bottomViewLayout.setVisibility(View.VISIBLE);
		} else {
			bottomViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置入住人的信息
	 * 
	 * @param passengers
	 */
	public void setIntakPeoplesInfo(String passengers
			) {
		// Each comma-separated name fills the next of the five rows; names past the fifth are
		// ignored, and rows without a name keep their layout visibility. An empty string still
		// gives one element, so the first row is shown with empty text.
		String[] passengerArray = passengers.split(",");

		for (int i = 0; i < passengerArray.length; i++) {
			if (i == 0) {
				mIntakePeopleTV1.setText(passengerArray[i]);
				mIntakeRoot1.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				mIntakePeopleTV2.setText(passengerArray[i]);
				mIntakeRoot2.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				mIntakePeopleTV3.setText(passengerArray[i]);
				mIntakeRoot3.setVisibility(View.VISIBLE);
			} else if (i == 3) {
				mIntakePeopleTV4.setText(passengerArray[i]);
				mIntakeRoot4.setVisibility(View.VISIBLE);
			} else if (i == 4) {
				mIntakePeopleTV5.setText(passengerArray[i]);
				mIntakeRoot5.setVisibility(View.VISIBLE);
			} 
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order: {// 取消订单
			// The listeners below both dismiss through the customDialog field, which is assigned
			// once create runs.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.clean_order_message);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is asynchronous, so the dialog is dismissed right away
							// rather than after the reply.
							cancelOrderAction();
							customDialog.dismiss();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
						}
					});
			customDialog = builder.create();
			customDialog.show();
			break;
		}
		case R.id.ly_hotel_all://详情
			Intent mIntent =new Intent(this,HotelDetailInformationActivity.class);
			// The order's hid value becomes the HotelID extra that HotelDetailInformationActivity
			// puts into its request path.
			mIntent.putExtra("HotelID", (String)dataList.get(0).get("hid"));
			startActivity(mIntent);
		break;
		case R.id.left_title_img:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	private void cancelOrderAction() {
		MyLog.v(TAG, "getCheckingHomework()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(HotelOrderdetailActivity.this,
					R.drawable.toast_worning, getResources().getString(
							R.string.please_check_network));
		} else {

			RequestParams params = new RequestParams();
			params.addHeader("token",CommonSettingProvider.MainSet.getToken(context));
			
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/cancelOrder/%s/%s";
			// id is truncated to int and placed after orderId, so an orderId of "H123" with id
			// 57.0 makes the path end in "H123/57".
			String id = String.valueOf((int) (double)(Double)dataList.get(0).get("id"));
			url = String.format(url , (String)dataList.get(0).get("orderId"), id);
			
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (hotelOrderdetailActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// status is handled as on the detail screen: a String is used
									// as is, while a Double is truncated so 1.0 becomes "1".
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {										
										CustomToast.show(
												HotelOrderdetailActivity.this,
												R.drawable.toast_right,
												"取消成功!");							
										// The success branch and the error branch both show a
										// toast and then call jumpBack1Second.
										jumpBack1Second();
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(
												HotelOrderdetailActivity.this,
												R.drawable.toast_right,
												errorInfo);										
										jumpBack1Second();
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (hotelOrderdetailActivity == null) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// A transport failure only shows a toast while the screen is alive,
							// and does not call jumpBack1Second.
							if (hotelOrderdetailActivity != null) {
								CustomToast.show(HotelOrderdetailActivity.this,
										R.drawable.toast_worning, "取消失败!");
							}
							if (hotelOrderdetailActivity == null) {

							}
						}
					});
		}
	}
	/**
	 * Turns two epoch-millisecond strings into "yyyy-MM-dd至 yyyy-MM-dd" in the default time zone;
	 * a NumberFormatException from either string is caught and "" is returned.
	 */
	public String getBeginAndEndDateInfo(String date1Str, String date2Str) {
		try {
			Date beginDate = new Date(Long.valueOf(date1Str));
			Date endDate = new Date(Long.valueOf(date2Str));

			String date1 = new SimpleDateFormat("yyyy-MM-dd").format(beginDate);
			String date2 = new SimpleDateFormat("yyyy-MM-dd").format(endDate);
			String date3 = "共" + daysBetween(beginDate, endDate) + "晚";

			return date1+ "至"+ " " + date2 ;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return "";
	}
	/**
	 * 计算两个时间差，返回的是的天数 bdate-smdate的天数
	 * 
	 * @param smdate
	 *            java.util.Date
	 * @param bdate
	 *            java.util.Date
	 * @return int 天数
	 */
	public static int daysBetween(Date smdate, Date bdate)

	{
		// Formatting and reparsing drops the time of day, so both dates become local midnight
		// before they are subtracted.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// Integer division by 86,400,000 ms per day; for example, midnights two days apart differ
		// by 172,800,000 ms, which gives 2.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		// The long is converted by parsing its text, so a value outside the int range would throw
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(between_days));
	}
	@Override
	protected void onDestroy() {
		// Clearing the static reference makes later callbacks skip their toasts and navigation.
		hotelOrderdetailActivity = null;
		super.onDestroy();
	}
}
