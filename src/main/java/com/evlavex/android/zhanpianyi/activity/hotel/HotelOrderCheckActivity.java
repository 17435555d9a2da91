/*
 * Shows a read-only confirmation of a hotel booking that earlier screens assembled, then submits
 * it as a JSON order. onCreate reads dates, hotel, rate plan, room, order fields, guests and
 * contact from Intent extras. initUIBegin injects the views, and bindInfo then fills the labels
 * from those collections. The submit button builds a JSON body from requestMap and POSTs it with
 * the saved token. On a status of "1" the screen returns to the hotel search screen after one
 * second; onDestroy nulls the self reference, which the network callbacks check before touching
 * the UI.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 酒店订单确认
 */
public class HotelOrderCheckActivity extends BaseBackActivity {
	/**
	 * Self reference used as the Context for toasts, the token lookup and the network check. It is
	 * set in onCreate and nulled in onDestroy, so responses that arrive after destruction skip
	 * their UI work.
	 */
	private HotelOrderCheckActivity hotelOrderCheckActivity;
	@ViewInject(R.id.title) TextView mHotelTitleTV;
	@ViewInject(R.id.hotel_location) TextView mHotelLocationTV;
	@ViewInject(R.id.hotel_breakfast) TextView mHotelBreakfastTV;

	// 入住日期与离店日期，其中包含一共住几晚的推断所用的时间日期对象
	@ViewInject(R.id.begin_end_date) TextView mBeginEndDateTV;
	/**
	 * Filled from the "beginDate" and "endDate" extras; they feed both the MM月dd日 labels and the
	 * night count computed by daysBetween.
	 */
	Date beginDate;
	Date endDate;

	@ViewInject(R.id.hotel_each_price) TextView mHotelEachPriceTV;

	@ViewInject(R.id.hotel_roomtype) TextView mHotelRoomTypeTV;
	@ViewInject(R.id.room_count) TextView mRoomCountTV;
	
	/**
	 * Five fixed guest rows; setIntakPeoplesInfo makes visible as many rows as curIntakePeopleList
	 * has entries, up to five, and a sixth or later entry has no row.
	 */
	@ViewInject(R.id.intake_1_root) LinearLayout mIntakeRoot1;
	@ViewInject(R.id.intake_2_root) LinearLayout mIntakeRoot2;
	@ViewInject(R.id.intake_3_root) LinearLayout mIntakeRoot3;
	@ViewInject(R.id.intake_4_root) LinearLayout mIntakeRoot4;
	@ViewInject(R.id.intake_5_root) LinearLayout mIntakeRoot5;
	@ViewInject(R.id.hotel_intake_people_1) TextView mIntakePeopleTV1;
	@ViewInject(R.id.hotel_intake_people_2) TextView mIntakePeopleTV2;
	@ViewInject(R.id.hotel_intake_people_3) TextView mIntakePeopleTV3;
	@ViewInject(R.id.hotel_intake_people_4) TextView mIntakePeopleTV4;
	@ViewInject(R.id.hotel_intake_people_5) TextView mIntakePeopleTV5;

	@ViewInject(R.id.hotel_contact_name) TextView mHotelContactNameTV;
	@ViewInject(R.id.hotel_contact_mobile) TextView mHotelContactMobileTV;

	@ViewInject(R.id.hotel_invoice_title_root) LinearLayout mHotelInvoiceTitleRoot;
	@ViewInject(R.id.hotel_invoice_address_root) LinearLayout mHotelInvoiceAddressRoot;
	@ViewInject(R.id.hotel_invoice_postcode_root) LinearLayout mHotelInvoicePostcodeRoot;
	@ViewInject(R.id.hotel_invoice_title) TextView mHotelInvoiceTitleTV;
	@ViewInject(R.id.hotel_invoice_address) TextView mHotelInvoiceAddressTV;
	@ViewInject(R.id.hotel_invoice_postcode) TextView mHotelInvoicePostcodeTV;

	@ViewInject(R.id.all_price) TextView mAllPriceTV;

	private TextView titleView;
	/**
	 * These empty lists are replaced in onCreate by the Serializable extras. bindInfo reads
	 * element 0 of baseVo, PlanList and hotelOrderReservateList, so each must hold at least one
	 * entry when the activity starts.
	 */
	private List<Map<String, Object>> PlanList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> baseVo = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> HotelRoomType = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> HotelRoomItem = new ArrayList<Map<String, Object>>();
	/**
	 * Order fields keyed by the names the server expects; it supplies labels in bindInfo and every
	 * property of the JSON body in createOrder.
	 */
	Map<String, String> requestMap = new HashMap<String, String>();
	List<Map<String, Object>> hotelOrderReservateList = new ArrayList<Map<String, Object>>();
	/**
	 * Guest names keyed "1" to "5", matching the row numbers used by setIntakPeoplesInfo.
	 */
	Map<String, String> curIntakePeopleList = new HashMap<String, String>();
	/**
	 * Only its "city" and "location" entries are read, to build the invoice address text.
	 */
	Map<String, String> curContact = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_confirm_activity);
		hotelOrderCheckActivity = this;
		
		//获取传递过来的参数
		beginDate = (Date) getIntent().getSerializableExtra("beginDate");
		endDate = (Date) getIntent().getSerializableExtra("endDate");
		baseVo = (List<Map<String, Object>>) getIntent().getSerializableExtra("HotelBaseVO");
		PlanList = (List<Map<String, Object>>) getIntent().getSerializableExtra("PlanList");
		HotelRoomType = (List<Map<String, Object>>) getIntent().getSerializableExtra("HotelRoomType");
		HotelRoomItem = (List<Map<String, Object>>) getIntent().getSerializableExtra("HotelRoomItem");
		requestMap = (Map<String, String>) getIntent().getSerializableExtra("HotelOrderCreateRequest");
		hotelOrderReservateList = (List<Map<String, Object>>) getIntent().getSerializableExtra("ReservateBean");
		curIntakePeopleList = (Map<String, String>) getIntent().getSerializableExtra("HotelIntakePeople");
		curContact = (Map<String, String>) getIntent().getSerializableExtra("HotelContact");
		
		// initUIBegin must run first, because ViewUtils.inject fills the @ViewInject fields that
		// bindInfo writes to.
		initUIBegin();
		bindInfo();
	}
	
	@Override
	protected void onDestroy() {
		// Nulled before super so that any request still in flight sees the screen as gone.
		hotelOrderCheckActivity = null;
		super.onDestroy();
	}

	/**
	 * Copies the extras into the labels: hotel name and address from baseVo, rate plan and room
	 * names from the first reservation entry, the average nightly price from the first plan, and
	 * room count, contact, phone and total from requestMap. The toString() calls throw if "Name",
	 * "Address", "RatePlanName" or "RoomName" is absent.
	 */
	private void bindInfo() {
		mHotelTitleTV.setText(baseVo.get(0).get("Name").toString());
		mHotelLocationTV.setText(baseVo.get(0).get("Address").toString());
		mHotelBreakfastTV.setText(hotelOrderReservateList.get(0).get("RatePlanName").toString());
		
		mBeginEndDateTV.setText(getBeginAndEndDateInfo());
		mHotelEachPriceTV.setText("￥"+PlanList.get(0).get("avgprice"));
		mHotelRoomTypeTV.setText(hotelOrderReservateList.get(0).get("RoomName").toString());
		mRoomCountTV.setText(requestMap.get("rooms"));
		
		setIntakPeoplesInfo();

		mHotelContactNameTV.setText(requestMap.get("contacts"));
		mHotelContactMobileTV.setText(requestMap.get("phone"));
		
		// The invoice section applies only when isInvoice is exactly the string "1"; any other
		// value, including null, hides all three rows and blanks their text.
		if ("1".equals(requestMap.get("isInvoice"))) {
			mHotelInvoiceTitleRoot.setVisibility(View.VISIBLE);
			mHotelInvoiceAddressRoot.setVisibility(View.VISIBLE);
			mHotelInvoicePostcodeRoot.setVisibility(View.VISIBLE);
			// After these calls only the invoice title row remains visible; the address and
			// postcode rows end up GONE even though their text is still set below.
			mHotelInvoiceAddressRoot.setVisibility(View.GONE);
			mHotelInvoicePostcodeRoot.setVisibility(View.GONE);
			
			mHotelInvoiceTitleTV.setText(requestMap.get("invoiceTitle"));
			// Puts city and location on two lines, for example "Beijing\nChaoyang".
			mHotelInvoiceAddressTV.setText(curContact.get("city")+"\n"+curContact.get("location"));
			mHotelInvoicePostcodeTV.setText(requestMap.get("postCode"));
		} else {
			mHotelInvoiceTitleRoot.setVisibility(View.GONE);
			mHotelInvoiceAddressRoot.setVisibility(View.GONE);
			mHotelInvoicePostcodeRoot.setVisibility(View.GONE);
			
			mHotelInvoiceTitleTV.setText("");
			mHotelInvoiceAddressTV.setText("");
			mHotelInvoicePostcodeTV.setText("");
		}

		// The total is shown exactly as the "amount" string in requestMap, with no currency sign
		// or formatting.
		String price = requestMap.get("amount");
		mAllPriceTV.setText(price);
		
	}
	/**
	 * 将客人信息逐个设置显示
	 */
	public void setIntakPeoplesInfo(){
		// Index i maps to key String(i+1) and row i+1. With three guests, keys "1", "2" and "3"
		// fill rows 1 to 3, and rows 4 and 5 keep the visibility the layout gives them. Indexes
		// above 4 match no branch.
		for (int i = 0; i < curIntakePeopleList.size(); i++) {
			if (i == 0 ) {
				mIntakePeopleTV1.setText(curIntakePeopleList.get("1"));
				mIntakeRoot1.setVisibility(View.VISIBLE);
			}else if (i == 1 ) {
				mIntakePeopleTV2.setText(curIntakePeopleList.get("2"));
				mIntakeRoot2.setVisibility(View.VISIBLE);
			}else if (i == 2 ) {
				mIntakePeopleTV3.setText(curIntakePeopleList.get("3"));
				mIntakeRoot3.setVisibility(View.VISIBLE);
			}else if (i == 3 ) {
				mIntakePeopleTV4.setText(curIntakePeopleList.get("4"));
				mIntakeRoot4.setVisibility(View.VISIBLE);
			}else if (i == 4 ) {
				mIntakePeopleTV5.setText(curIntakePeopleList.get("5"));
				mIntakeRoot5.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Example: a begin date of 5 March and an end date of 8 March give "03月05日入住 03月08日离店  共3晚".
	 */
	public String getBeginAndEndDateInfo() {
		String monthStr1 = new SimpleDateFormat("MM月dd日").format(beginDate);
		String enterDateStr = "入住";
		String monthStr2 = new SimpleDateFormat("MM月dd日").format(endDate);
		String leaveDateStr = "离店  " + "共" + daysBetween(beginDate, endDate) + "晚";
		
		return monthStr1 + enterDateStr + " " + monthStr2 + leaveDateStr;
	}
	
	/**
	 * Removes the time of day from both dates by formatting each as yyyy-MM-dd and parsing it
	 * back, so that 23:00 on one day and 01:00 on the next count as one day apart. It then divides
	 * the millisecond difference by 86,400,000. The result is negative when bdate is earlier than
	 * smdate.
	 */
	public static int daysBetween(Date smdate,Date bdate){
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	    try {
			smdate=sdf.parse(sdf.format(smdate));
			bdate=sdf.parse(sdf.format(bdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(smdate);
	    long time1 = cal.getTimeInMillis();
	    cal.setTime(bdate);
	    long time2 = cal.getTimeInMillis();
	    long between_days=(time2-time1)/(1000*3600*24);
	    // The long difference is converted through its decimal text; Integer.parseInt throws
	    // NumberFormatException if the count does not fit in an int.
	    return Integer.parseInt(String.valueOf(between_days));
	}
	
	private void initUIBegin() {
		ViewUtils.inject(this);
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("订单确认");

		// 关闭界面
		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpBack();
					}
				});
	}

	/**
	 * 提交创建订单
	 * @param v
	 */
	@OnClick(R.id.btn_complete)
	public void createOrder(View v) {
		MyLog.v(TAG, "getResversionList()");
		
		// The token is read before the network check and is sent in the "token" header.
		String token = CommonSettingProvider.MainSet.getToken(hotelOrderCheckActivity);
		
		// With no network only a toast is shown and nothing is sent, so the user can tap submit
		// again.
		if(!XutilsHttpClient.isNetWorkAvaiable(hotelOrderCheckActivity)){
			CustomToast.show(hotelOrderCheckActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			
			// Each JSON property copies the requestMap entry of the same key, so requestMap must
			// contain every field the server expects.
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("hid", requestMap.get("hid"));
			jsonObject.addProperty("hname", requestMap.get("hname"));
			jsonObject.addProperty("rid", requestMap.get("rid"));
			jsonObject.addProperty("rname", requestMap.get("rname"));
			jsonObject.addProperty("pid", requestMap.get("pid"));
			jsonObject.addProperty("roomtype", requestMap.get("roomtype"));
			jsonObject.addProperty("lasttime", requestMap.get("lasttime"));
			jsonObject.addProperty("cityname", requestMap.get("cityname"));
			jsonObject.addProperty("tm1", requestMap.get("tm1"));
			jsonObject.addProperty("tm2", requestMap.get("tm2"));
			jsonObject.addProperty("amount", requestMap.get("amount"));
			jsonObject.addProperty("cost", requestMap.get("cost"));

			jsonObject.addProperty("rooms", requestMap.get("rooms"));
			jsonObject.addProperty("passenger", requestMap.get("passenger"));
			jsonObject.addProperty("contacts", requestMap.get("contacts"));
			jsonObject.addProperty("phone", requestMap.get("phone"));
			jsonObject.addProperty("email", requestMap.get("email"));
			jsonObject.addProperty("sumrate", requestMap.get("sumrate"));
			jsonObject.addProperty("iscard", requestMap.get("iscard"));
			jsonObject.addProperty("cardno", requestMap.get("cardno"));
			jsonObject.addProperty("year", requestMap.get("year"));
			jsonObject.addProperty("month", requestMap.get("month"));
			jsonObject.addProperty("code", requestMap.get("code"));
			jsonObject.addProperty("name", requestMap.get("name"));
			jsonObject.addProperty("idtype", requestMap.get("idtype"));
			jsonObject.addProperty("idno", requestMap.get("idno"));

			jsonObject.addProperty("isInvoice", requestMap.get("isInvoice"));
			jsonObject.addProperty("invoiceType", requestMap.get("invoiceType"));
			jsonObject.addProperty("invoiceTitle", requestMap.get("invoiceTitle"));
			jsonObject.addProperty("recipient", requestMap.get("recipient"));
			jsonObject.addProperty("invoicePhone", requestMap.get("invoicePhone"));
			jsonObject.addProperty("postCode", requestMap.get("postCode"));
			jsonObject.addProperty("postAddress", requestMap.get("postAddress"));
			
			jsonObject.addProperty("allotmenttype", requestMap.get("allotmenttype"));
			jsonObject.addProperty("ratetype", requestMap.get("ratetype"));
			jsonObject.addProperty("supplierid", requestMap.get("supplierid"));
			jsonObject.addProperty("facepaytype", requestMap.get("facepaytype"));
			jsonObject.addProperty("faceprice", requestMap.get("faceprice"));
			jsonObject.addProperty("includebreakfastqty2", requestMap.get("includebreakfastqty2"));
			jsonObject.addProperty("suppid", requestMap.get("suppid"));
			
			try {
				// The body is encoded with MyConfig.CHARSET_UTF8 to match the application/json
				// Content-Type header set above.
				params.setBodyEntity(new StringEntity(jsonObject.toString(),MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/order";
			MyLog.v(TAG, "url = " + url);
			
			// Sends the order as a POST through the shared client; the callbacks below handle the
			// result.
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							MyLog.v(TAG,responseInfo.result);
							
							// Skips parsing and toasts once onDestroy has nulled the self
							// reference.
							if (hotelOrderCheckActivity != null) {
								
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								
								if(resultMap != null){
									String error;
									// The status arrives either as a string or as a number that
									// JsonUtil yields as a Double. Casting through int turns 1.0
									// into "1", so both forms compare equal to "1" below.
									if(resultMap.get("status") instanceof String){
										 error = (String) resultMap.get("status");
									}else{
										 error = String.valueOf((int)((Double)resultMap.get("status")).doubleValue());
									}
									
									MyLog.v(TAG, "error = " + error);
									
									if(error.equals("1")){
										CustomToast.show(hotelOrderCheckActivity,
												R.drawable.toast_right, "订单提交成功");
										// A background thread waits one second so the success
										// toast can be seen. It then starts HotelSearchActivity
										// with FLAG_ACTIVITY_CLEAR_TOP, which removes the
										// activities above an existing search screen in the task,
										// and finishes this one.
										new Thread() {
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
													Intent intent = new Intent(
															HotelOrderCheckActivity.this,
															HotelSearchActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												} catch (InterruptedException e) {
												}
											}

										}.start();
									} else {
										// Any status other than "1" shows the server's "message"
										// text as a warning toast.
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show(
												hotelOrderCheckActivity,
												R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (hotelOrderCheckActivity == null) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
                               // A transport failure shows a generic failure toast, but only while
                               // the activity still exists.
                               MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (hotelOrderCheckActivity != null) {
								CustomToast.show(hotelOrderCheckActivity,
										R.drawable.toast_worning, "订单提交失败");
							}
							if (hotelOrderCheckActivity == null) {

							}
						}
					});
		}
	}
	
	/**
	 * These lifecycle overrides only delegate to super.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
}
