/*
 * Shows the details of one coupon order and the actions the user can take on it. On each resume it
 * either reads an order map passed in the intent or downloads the order by id; initData then fills
 * the views and starts two further GET requests: one for the store's address and phone, and one
 * for the order's codes when the status is not "0". initData stores the order id, store id and
 * prices in fields, and the click handlers later read them to start the pay, refund, comment,
 * report and store screens. Cancel sends a DELETE request. Every network callback checks the
 * static instance reference before touching views.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.adapter.GroupConfirmedCodeAdapter;
import com.evlavex.android.zhanpianyi.adapter.MyLifeOrderAdapter;
import com.evlavex.android.zhanpianyi.adapter.QRCodeAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyGroupOrderDetailActivity extends BaseBackActivity{
	private TextView titleText,statusTx,storeName,storeAddress;
	private LinearLayout jubaoLinear,collLine,actionLine;
	private TextView rightText;
	private TextView orderNameText,orderDesText,consumeDate,consumeAmount,my_consumption_credit,actual_consumption;
	private TextView priceText,priceNowText,limitDate;
	private TextView xiaofeidan,xiaofeiqueren;
	private ImageView detailImg;
	private MyLifeOrderAdapter mAdapter;
	private GroupConfirmedCodeAdapter codeAdapter;
	private QRCodeAdapter qrCodeAdapter;
	private AbListView listConfirmedCode;
	private LinearLayout commentView,llyqrLinear,btn_cancel,btn_pay,btn_refund,ly_order_all;
	/**
	 * Filled only by the store request in getStoreInfo; collStore dials it, and while it stays
	 * empty collStore shows a toast instead.
	 */
	private String phoneNumber = "";
	private ProgressDialog progress;	
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private ImageView consumQrImg;
	private TextView activityName, activityDescript;
	/**
	 * Every code returned by the codes request, in server order; the refund screen receives this
	 * list as its voucher list.
	 */
	private List<Map<String, Object>> dataList;
	private ListView mListView;
	/**
	 * The subset of dataList whose status is 0; getConfirmed rebuilds it on each response, and it
	 * feeds the QR list.
	 */
	private List<Map<String, Object>> dataListQrCode = new ArrayList<Map<String, Object>>();
	/**
	 * status is the order's numeric status as an integer string such as "1"; credit is the whole
	 * part of the order's credit, used in the label and in the cancel message.
	 */
	private String status,credit;
	/**
	 * Set in onCreate and cleared in onDestroy, so the HTTP callbacks below can tell whether the
	 * screen still exists before they touch views or the progress dialog.
	 */
	public static MyGroupOrderDetailActivity myGroupOrderDetailActivity;
	
	Context mContext;
	private TelephonyManager manager; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group_order_detail);
		myGroupOrderDetailActivity = this;
		mContext = this;
		// Images shown through bitmapUtils use the same placeholder while they load and when they
		// fail.
		bitmapUtils = new BitmapUtils(myGroupOrderDetailActivity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
		findView();
		
	}
	public BitmapUtils bitmapUtils;
	private void findView(){
		titleText=(TextView)findView(R.id.title_text);
		titleText.setText("订单详情");
		jubaoLinear=(LinearLayout)findView(R.id.jubao);
		limitDate=(TextView)findView(R.id.timelimit);
		findView(R.id.left_title_img).setOnClickListener(this);
		jubaoLinear.setOnClickListener(this);
		orderNameText=(TextView)findView(R.id.tv_order_name);
		orderDesText=(TextView)findView(R.id.tv_order_des);
		priceNowText=(TextView)findView(R.id.tv_order_price_now);
		priceText=(TextView)findView(R.id.tv_order_price);
		detailImg=(ImageView)findView(R.id.iv_order_detail);
		mListView=(ListView)findView(R.id.list_order_code);
		xiaofeidan=(TextView)findView(R.id.xiaofeidan);
		xiaofeiqueren=(TextView)findView(R.id.xiaofeiqueren);
		statusTx=(TextView)findView(R.id.statusTx);
		storeName=(TextView)findView(R.id.storeName);
		storeAddress=(TextView)findView(R.id.storeAddress);
		activityDescript=(TextView)findView(R.id.activityDescript);
		consumeDate=(TextView)findView(R.id.consumeDate);
		consumeAmount=(TextView)findView(R.id.consumeAmount);
		my_consumption_credit=(TextView)findView(R.id.my_consumption_credit);
		actual_consumption=(TextView)findView(R.id.actual_consumption);
		storeName=(TextView)findView(R.id.storeName);
		llyqrLinear=(LinearLayout)findView(R.id.lly_qr);
		consumQrImg=(ImageView)findView(R.id.consum_qr);
		commentView=(LinearLayout)findView(R.id.btn_comment);
		btn_cancel=(LinearLayout)findView(R.id.btn_cancel);
		btn_pay=(LinearLayout)findView(R.id.btn_pay);
		btn_refund=(LinearLayout)findView(R.id.btn_refund);
		ly_order_all=(LinearLayout)findView(R.id.ly_order_all);
		findView(R.id.btn_comment).setOnClickListener(this);
		findView(R.id.btn_refund).setOnClickListener(this);
		findView(R.id.btn_cancel).setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		ly_order_all.setOnClickListener(this);
		listConfirmedCode=(AbListView)findView(R.id.list_confirmed_code);
		actionLine=(LinearLayout)findView(R.id.action_line);
		collLine=(LinearLayout)findView(R.id.coll_line);
		collLine.setOnClickListener(this);
		findView(R.id.goto_store_lin).setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// id is null on the first resume, so the data comes from the intent; once initData has set
		// id, every later resume (for example after returning from the pay or refund screen)
		// downloads the order again so the status and buttons are current.
		if(id!=null&&!id.equals("")){
			getOrderDetails(id);
		}else {
			GetData();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		myGroupOrderDetailActivity = null;
		super.onDestroy();
	}
	private void GetData() {
		// Only the first map of the passed list is used; when no list was passed, the order is
		// fetched by the "id" extra instead.
		listMap=(List<Map<String, Object>>)getIntent().getSerializableExtra("mDataMap");
		if (listMap!= null) {
			initData(listMap.get(0));
		}else {
			String id=getIntent().getExtras().getString("id");
			getOrderDetails(id);
		}
	}
	/**
	 * Downloads one order and hands its "order" map to initData. A toast replaces the request when
	 * there is no network; otherwise a cancelable progress dialog is shown and closed on success
	 * or failure.
	 */
	private void getOrderDetails(String id){
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			progress=ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params= new RequestParams();
			// Authenticated by the stored token in a request header; the order id is formatted
			// into the URL path.
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			String url="http://203.0.113.10:80/mobile/api/v1/coupon/order/%s";
		
			url=String.format(url, id);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The static reference is null once onDestroy has run, so a late response is
					// ignored instead of updating a finished activity.
					if (myGroupOrderDetailActivity != null) {
						progress.dismiss();
						Map<String, Object> resultMap=(Map<String, Object>)JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							MyLog.v(TAG, "resultMap="+resultMap);
							String error;
							// The result code comes from "error" when that is a string; otherwise
							// it comes from the numeric "status", which must be a Double such as
							// 1.0 and becomes "1" through the int cast.
							if (resultMap.get("error") instanceof String) {
								error = (String)resultMap.get("error");
							} else {
								error = String.valueOf((int)((double)(Double)resultMap.get("status")));
							}
							if (error.equals("1")) {
								 // Only the result code "1" counts as success; any other code
								 // shows the server's "message" in a toast.
								 Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("order");
								 initData(dataMap);
		
							} else {
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_worning, errorInfo);
							}
						}				
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if ( myGroupOrderDetailActivity != null) {
						 progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					if ( myGroupOrderDetailActivity != null) {
						progress.dismiss();
						}
				  }
				});
		}
	}
	

	/**
	 * Downloads the order's codes and fills two lists: every code in listConfirmedCode, and only
	 * the codes with status 0 in the QR list. initData calls it only when the order status is not
	 * "0".
	 */
	private void getConfirmed(String id){
		MyLog.v(TAG, "getResversionList()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			progress=ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			String token=CommonSettingProvider.MainSet.getToken(this);
			RequestParams params= new RequestParams();
			params.addHeader("token", token);
			String url="http://203.0.113.10:80/mobile/api/v1/coupon/order/%s/codes";
		
			url=String.format(url, id);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG+"------------>ZMY", responseInfo.result);
					if (myGroupOrderDetailActivity != null) {
						progress.dismiss();
						Map<String, Object> resultMap=(Map<String, Object>)JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String status;
							if (resultMap.get("status") instanceof String) {
								status = (String)resultMap.get("status");
							} else {
								status = String.valueOf((int)((double)(Double)resultMap.get("status")));
							}
							MyLog.v(TAG, "status = "+status);
							if (status.equals("1")) {
								// Each adapter is created once and then refreshed on later
								// responses, so a repeated onResume does not replace the ListView
								// adapters.
								dataList = (List<Map<String, Object>>) resultMap.get("codes");
								if (codeAdapter == null) {
									codeAdapter = new GroupConfirmedCodeAdapter(MyGroupOrderDetailActivity.this,dataList);
									listConfirmedCode.setAdapter(codeAdapter);
								} else {
									codeAdapter.refreshData(dataList);
								}
								// Cleared before refilling, so codes from an earlier response are
								// not listed twice.
								dataListQrCode.clear();;
								// A code status is read as a Double and cut to an int, so 0.0
								// gives "0" and that code is kept for the QR list.
								for(int i=0;i<dataList.size();i++){
									String codeStatus= String.valueOf((int)((double)(Double)dataList.get(i).get("status")));
									if (codeStatus.equals("0")){
										dataListQrCode.add(dataList.get(i));
									}
								}
								if (qrCodeAdapter == null) {
									qrCodeAdapter = new QRCodeAdapter(MyGroupOrderDetailActivity.this,dataListQrCode,1);
									mListView.setAdapter(qrCodeAdapter);
								} else {
									qrCodeAdapter.refreshData(dataListQrCode);
								}
							} else {
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_right, errorInfo);
							}
						}				
					}
				}

				
				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if ( mContext != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					if ( mContext != null) {
						progress.dismiss();
						}
				  }
				});
		}
	}
	
	/**
	 * Reads the store's address and phone number. This request adds no token header, and it reuses
	 * the progress dialog when another request has already created one.
	 */
	private void getStoreInfo(String storeId){
		MyLog.v(TAG, "getResversionList()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			if(progress==null)
			{
				progress=ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}

			String token=CommonSettingProvider.MainSet.getToken(this);
			RequestParams params= new RequestParams();
			String url="http://203.0.113.10:80/mobile/api/v1/store/%s";
			url=String.format(url, storeId);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG+"------------>ZMY", responseInfo.result);
					if (myGroupOrderDetailActivity != null) {
						progress.dismiss();
						Map<String, Object> resultMap=(Map<String, Object>)JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String status;
							if (resultMap.get("status") instanceof String) {
								status = (String)resultMap.get("status");
							} else {
								status = String.valueOf((int)((double)(Double)resultMap.get("status")));
							}
							MyLog.v(TAG, "status = "+status);
							if(status.equals("1")){
								// On success the address is shown at once, and phoneNumber is kept
								// for a later tap on the call row.
								Map<String,Object> storeData=(Map<String,Object>)resultMap.get("store");
								storeAddress.setText((String)storeData.get("address"));
								phoneNumber = (String)storeData.get("phoneNumber");
							}else {
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_right, errorInfo);
							}
						
						}				
					}
				}

				
				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					if ( mContext != null) {
						progress.dismiss();
						}
				  }

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if ( mContext != null) {
						progress.show();
					}
				}
				});
		}
	}
	
	String id;
	int count;
	String thumbnail;
	String refTitle;
	String endDate;
	String startDate;
	String storeId;
	String currentPriceS;
	boolean isPayable;
	public double currentPrice;
	/**
	 * Fills the screen from one order map and keeps the values the click handlers need. Numbers
	 * such as count, storeId, id, credit and status must arrive as Double and are cut to ints,
	 * while prices and amount arrive as strings and are parsed. It then starts the store request,
	 * and the codes request when status is not "0", and chooses which action buttons to show.
	 */
	@SuppressWarnings("unchecked")
	private void initData(Map<String, Object> data) {
		bitmapUtils.display(detailImg, data.get("thumbnail").toString());
		orderNameText.setText(data.get("refTitle")+"");
		storeName.setText(data.get("storeName")+"");
		 // Example: a count of 2.0 becomes 2, and a storeId of 15.0 becomes the string "15" used
		 // in later URLs and extras.
		 count=(int)((double)(Double)data.get("count"));
		 storeId=String.valueOf((int)((double)(Double)data.get("storeId")));
		 startDate=(String)data.get("startDate");
		 endDate=(String)data.get("endDate");
		 id=String.valueOf((int)((double)(Double)data.get("id")));
		 refTitle=(String)data.get("refTitle");
		 thumbnail=(String)data.get("thumbnail");
		 // The commitments are joined with a trailing space each. A null entry concatenates to
		 // "null ", and that text is skipped.
		 String coms = "";
		 List<String> storeCommitments = (List<String>)data.get("storeCommitments");
		 for(int i=0;i<storeCommitments.size();i++){
			 String commitment = (String)storeCommitments.get(i)+" ";
			 if(!commitment.equals("null "))
			 {
				 coms += commitment;
			 }
		 }
		 orderDesText.setText(coms);
		 xiaofeidan.setText(splitby4((String)data.get("number")));
		 consumeDate.setText((data.get("createdDate"))+"");
		 limitDate.setText(data.get("startDate")+"-"+data.get("endDate"));
		 currentPriceS=(String)data.get("currentPrice");
		 // Double.valueOf throws if currentPrice is missing or not numeric; it must be a string
		 // here, not a number.
		 double currentPriceD=Double.valueOf(currentPriceS);
		 currentPrice = currentPriceD;
		 // The total is unit price times count, rounded by changeDouble to one decimal. Example:
		 // "12.34" times 2 gives 24.68, shown as 24.7元.
		 consumeAmount.setText(changeDouble(currentPriceD*count)+"元");
		 String originalPriceS=(String)data.get("originalPrice");
		 double originalPriceD=Double.valueOf(originalPriceS);
		 priceNowText.setText("￥"+currentPriceD);
		 priceText.setText("￥"+originalPriceD);
		 // Sets the strike-through flag on this view's Paint, so the original price shows as
		 // crossed out.
		 priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		 credit=String.valueOf((int)((double)(Double)data.get("credit")));
		 my_consumption_credit.setText(credit+"元");
		 String amountS=(String)data.get("amount");
		 double amountD=Double.valueOf(amountS);
		 actual_consumption.setText(amountD+"元");
		 status=String.valueOf((int)((double)(Double)data.get("status")));
		 // The codes only exist after the order has left status "0", so no codes request is sent
		 // for an order in that state.
		 if (!status.equals("0")) {
			 getConfirmed(id);
		 }
		 getStoreInfo(storeId);
		 isPayable=(Boolean)data.get("isPayable");
		 boolean isDeletable=(Boolean)data.get("isDeletable");
		 boolean isCommentable=(Boolean)data.get("isCommentable");
		 boolean isRefundable=(Boolean)data.get("isRefundable");
		 if (isCommentable) {
			 jubaoLinear.setVisibility(View.VISIBLE);
		}else{
			jubaoLinear.setVisibility(View.GONE);
		}
		 String statusDesc=(String)data.get("statusDesc");
		 statusTx.setText(statusDesc);
		 // The three checks run in sequence and each hides the other buttons, so the last true
		 // flag wins: refund beats comment, which beats pay and cancel. Example: when isPayable
		 // and isRefundable are both true, only the refund button stays visible.
		 if(isPayable||isCommentable||isRefundable){
			 
			 actionLine.setVisibility(View.VISIBLE);
			 if(isPayable){
				 btn_pay.setVisibility(View.VISIBLE);
				 btn_cancel.setVisibility(View.VISIBLE);
				 commentView.setVisibility(View.GONE);
				 btn_refund.setVisibility(View.GONE);
			 }
			 if(isCommentable){
				 commentView.setVisibility(View.VISIBLE);
				 btn_pay.setVisibility(View.GONE);
				 btn_cancel.setVisibility(View.GONE);
				 btn_refund.setVisibility(View.GONE);
			 }
			 if(isRefundable){
				 btn_refund.setVisibility(View.VISIBLE);
				 commentView.setVisibility(View.GONE);
				 btn_pay.setVisibility(View.GONE);
				 btn_cancel.setVisibility(View.GONE);
			 }
		 }else {
			 actionLine.setVisibility(View.GONE);
		 }
		 // Status "1" or "2" colors the status text blue; every other status colors it gray.
		 if(status.equals("1")||status.equals("2")){
			 statusTx.setTextColor(getResources().getColor(R.color.text_blue));
		 }else{
			 statusTx.setTextColor(getResources().getColor(R.color.text_gray4));
		 }
	}
	/**
	 * Splits an order number into groups of four characters for display, with at most seven
	 * groups. When the trimmed text is 25 characters or longer, the last space is removed, and a
	 * second space is removed at 29 or more, so the last groups merge into one.
	 */
	@SuppressWarnings("unused")
	private String splitby4(String data) {
	
		StringBuilder sb = new StringBuilder();
		// When i*4 passes the end of the string, substring throws; the catch logs it and the loop
		// continues, so a short number just yields fewer groups.
		for(int i=0;i<7;i++){
			try {
				// A last group shorter than four takes what remains. Example: 21 digits give five
				// groups of four plus "1".
				if ((i+1)*4>data.length()) {
					sb.append(data.substring(i*4, data.length())).append(" ");
				}else {
					sb.append(data.substring(i*4, (i+1)*4)).append(" ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// lastIndexOf on the trimmed text points at the same place in sb because trim removes only
		// the trailing space here (for numbers without leading spaces). Example: 24 digits give 29
		// characters, the last space goes, and the result is 28 characters ending in an
		// eight-character group.
		if (sb.toString().trim().length()>=25) {
			sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));
			if(sb.toString().trim().length()>=29)
				sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));
		}
		return sb.toString().trim();
		
	}
	/**
	 * 联系商家处理
	 */
	public void collStore() {
		// Without a SIM card the dialer is not opened and the user gets a warning toast instead.
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		if( manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			CustomToast.show(this,R.drawable.toast_worning, "请确认sim卡是否插入或者sim卡暂时不可用!");
			return;
		}
		if ((phoneNumber!=null&&!phoneNumber.equals(""))) {
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
			// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task rather than on this
			// activity's stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			CustomToast.show(this,R.drawable.toast_worning, "该商家暂无电话信息！");
		}
	}
	/**
	 * 生成二维码
	 * @param content
	 * @return
	 * @throws WriterException
	 */
	public Bitmap CreateTwoDCode(String content) throws WriterException {
		//生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
    	BitMatrix matrix  = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 180, 180);  
    	// MultiFormatWriter was asked for 180×180, so both sizes are normally 180, but they are
    	// read from the matrix rather than assumed.
    	int width = matrix.getWidth();  
    	int height = matrix.getHeight();  
    	//二维矩阵转为一维像素数组,也就是一直横着排了  
    	int[] pixels = new int[width * height];  
    	for (int y = 0; y < height; y++) {  
    		for (int x = 0; x < width; x++) {  
    			if (matrix.get(x, y)) {  
    				// Only set modules are written, as opaque black; every other pixel stays 0,
    				// which in ARGB_8888 is fully transparent rather than white.
    				pixels[y * width + x] = 0xff000000; 
    			}  
    		}  
    	}  
    	// setPixels copies the row-major array with a stride equal to width, so index y*width+x
    	// lands at column x of row y.
    	Bitmap bitmap = Bitmap.createBitmap(width, height,  
    			Bitmap.Config.ARGB_8888);  
    	bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
    	return bitmap;
	}
	/**
	 * 取消订单
	 * @param id
	 */
	private void deleteOrder(String id){
		
		// Cancels the order with a DELETE to the same URL that getOrderDetails reads. The message
		// mentions returned credit only when credit is not "0" and the order was still payable.
		// After success it calls jumpBack1Second.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			String token=CommonSettingProvider.MainSet.getToken(mContext);
			RequestParams params= new RequestParams();
			// The JSON content type and the token are both sent as headers; the request has no
			// body.
			params.addHeader("Content-Type","application/json");
			params.addHeader("token", token);
			String url="http://203.0.113.10:80/mobile/api/v1/coupon/order/%s";
			MyLog.v(TAG, "url = "+url);
			url=String.format(url, id);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (mContext != null) {
						Map<String, Object> resultMap=(Map<String, Object>)JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String status;
							if (resultMap.get("status") instanceof String) {
								status = (String)resultMap.get("status");
							} else {
								status = String.valueOf((int)((double)(Double)resultMap.get("status")));
							}
							MyLog.v(TAG, "status = "+status);
							if (status.equals("1")) {
								String msg = "您已经取消此订单";
								// credit and isPayable were set by initData for this order, so
								// this check depends on initData having run first.
								if(!credit.equals("0")&&isPayable)
									msg = "您已经取消此订单"+credit+"积分已返还至您的账户";
								CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_right, msg);
								jumpBack1Second();
							} else {
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_worning, errorInfo);
							}
						}				
					}
				}

				
				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					if ( mContext != null) {
						CustomToast.show(MyGroupOrderDetailActivity.this,R.drawable.toast_worning, msg);
						}
				  }
				});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// The pay screen receives the values initData kept, all as strings, including count
			// and the unit price string as the server sent it.
			Intent intent=new Intent(this, GroupBuyDetailsActivity.class);
			Bundle extras=new Bundle();
			extras.putString("sellerId", storeId);
			extras.putString("startDate", startDate);
			extras.putString("endDate", endDate);
			extras.putString("count", count+"");
			extras.putString("currentPrice", currentPriceS+"");
			extras.putString("orderId", id+"");
			extras.putString("refTitle", refTitle);
			extras.putString("thumbnail", thumbnail);
			extras.putInt("type", GroupBuyDetailsActivity.TYPE_GROUP);
			intent.putExtras(extras);
			startActivity(intent);
			break;
		case R.id.btn_cancel:
			deleteOrder(id);
			break;
		case R.id.btn_refund:
			Intent intentRefund=new Intent();
			intentRefund.setClass(this, MyReimburseActivity.class);
			
			// dataList is the code list from getConfirmed. currentPrice is the parsed unit price,
			// so the refund screen can compute amounts per code.
			intentRefund.putExtra("voucherList",(Serializable)dataList);
			intentRefund.putExtra("currentPrice",currentPrice);
			startActivity(intentRefund);
			break;
		case R.id.btn_comment:
			Intent intentComment=new Intent(this, AssessmentActivity.class);
			Bundle extrasComment=new Bundle();
			extrasComment.putString("storeid", storeId+"");
			extrasComment.putString("type", "6");
			extrasComment.putString("orderId", id);
			intentComment.putExtras(extrasComment);
			startActivity(intentComment);
			break;
		case R.id.left_title_img:
			finish();
			break;
		case R.id.ly_order_all:
			Intent goIntent=new Intent();
			goIntent.setClass(this, MerchantsActivity.class);
			// storeId is already an integer string, such as "15"; parsing it as a double and
			// casting it gives the int extra that MerchantsActivity receives.
			int merchantID=(int) Double.parseDouble(storeId);
			goIntent.putExtra("storeId", merchantID );
			goIntent.putExtra("defaultTab", 1 );
			startActivity(goIntent);
			break;
		case R.id.goto_store_lin:
			Intent storeIntent=new Intent();
			storeIntent.setClass(this, MerchantsActivity.class);
			int merchant=(int) Double.parseDouble(storeId);
			storeIntent.putExtra("storeId", merchant );
			// Opens the same merchant screen as ly_order_all, but with tab 3 selected instead of
			// tab 1.
			storeIntent.putExtra("defaultTab", 3 );
			startActivity(storeIntent);
			break;
		case R.id.coll_line:
			collStore();
			break;
		case R.id.jubao:
			Intent goIntent1 = new Intent(this,AllOrderRaiseActivity.class);
			goIntent1.putExtra("orderId", id);
			goIntent1.putExtra("orderType", "6");
			startActivity(goIntent1);
			
		default:
			break;
		}
	}
	/**double值保留一位小数
	 * @param value
	 * @return
	 */
	public double changeDouble(Double value) {  
		// Rounds to one decimal with DecimalFormat's default half-even mode. Locale.US keeps '.'
		// as the separator so the parse works, and Double.parseDouble ignores the trailing space
		// from the pattern. Example: 37.46 gives "37.5 " and then 37.5.
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));  
	return Double.valueOf(Double.parseDouble(nf.format(value)));
	}
}
