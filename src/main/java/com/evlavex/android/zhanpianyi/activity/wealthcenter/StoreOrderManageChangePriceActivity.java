/*
 * Lets the user change the price of one order: the order and goods details arrive as string extras
 * in the launching Intent and are shown read-only, and the new price typed into a digit-limited
 * field is POSTed as JSON with the saved token. onCreate builds the image loader and reads the
 * token before findView runs, because findView and initUIView need bitmapUtils and the Intent
 * data. The self-reference field is set in onCreate and cleared in onDestroy, and the HTTP
 * callbacks check it so replies that arrive after the screen is gone do nothing. A server status
 * of 1 means success, -1 leads to a logout dialog, and any other status shows the server message.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 *  订单管理 ==> 修改价格
 * 
 */
public class StoreOrderManageChangePriceActivity extends BaseBackActivity {

	/**
	 * Set in onCreate and nulled in onDestroy; the network callbacks treat null as "screen gone"
	 * and skip all UI work.
	 */
	private StoreOrderManageChangePriceActivity storeOrderManageChangePriceActivity = null;
	
	private String token;
	private EditText changePriceEdt;
	private Button confirmChangePriceBtn;
	
	/**
	 * Raw string extras from the launching Intent, shown unchanged by initUIView.
	 */
	private String goodsIconUrl, goodsUnitPrice, goodsNo, paymentAmount, goodsName, orderDeliveryFee;
	private String orderNo;
	
	public BitmapUtils bitmapUtils;
	
	private RoundAngleImageView goodsImg;
	private TextView goodsNameView, goodsNoView, paymentAmountView, goodsUnitPriceView, orderDeliveryFeeView;
	
	private String fullAddress;
	Intent intent;
	private TextView titleText;
	/**
	 * Parsed from the edit field in changePriceData just before each request and sent as a JSON
	 * number.
	 */
	private double orderPrice;
	private int memberId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_changeprice);
		storeOrderManageChangePriceActivity = this;
		
		bitmapUtils = new BitmapUtils(storeOrderManageChangePriceActivity);  
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
		
		// The token is read once here, so a token saved while this screen is open is not picked
		// up.
		token = CommonSettingProvider.MainSet.getToken(storeOrderManageChangePriceActivity);
		
		findView();
	}
	@Override
	protected void onDestroy() {
		storeOrderManageChangePriceActivity = null;
		super.onDestroy();
	}
	
	/**
	 * 修改价格接口
	 */
	private void changePriceData() {
		if (!XutilsHttpClient.isNetWorkAvaiable(storeOrderManageChangePriceActivity)) {
			CustomToast.show(storeOrderManageChangePriceActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		// The input watcher still allows empty text, a lone "." and a trailing dot; the first two
		// would make parseDouble throw, so they are rejected here, while "5." parses to 5.0 and
		// ".5" parses to 0.5.
		if (changePriceEdt.getText().toString()==null||changePriceEdt.getText().toString().equals("")||changePriceEdt.getText().toString().equals(".")) {
			CustomToast.show(storeOrderManageChangePriceActivity, R.drawable.toast_worning, "请输入修改价格");
			return;
		}
		orderPrice= Double.parseDouble(changePriceEdt.getText().toString());
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", token);
		
		// For memberId 12 and price 9.5 the body is
		// {"memberId":12,"orderNo":"<orderNo>","orderPrice":9.5}.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("memberId", memberId);
		jsonObject.addProperty("orderNo", orderNo);
		jsonObject.addProperty("orderPrice", orderPrice);
		try {
			// If UTF-8 encoding fails, the exception is only printed and the request goes out
			// without this body.
			params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			MyLog.v(TAG, "setBodyEntity = " + jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		final String url = "http://203.0.113.10:80/mobile/api/v1/morder/orderPrice";
		MyLog.v(TAG, "url = " + url);
		
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				if (storeOrderManageChangePriceActivity != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);					
					if (resultMap != null) {
						String error;
						// The status may arrive as a String or, for a JSON number, as a Double;
						// the number is truncated to int, so 1.0 becomes "1" and -1.0 becomes
						// "-1".
						if (resultMap.get("status") instanceof String)
							error = (String) resultMap.get("status");
						else
							error = String.valueOf((int)((Double) resultMap.get("status")).doubleValue());
						MyLog.v(TAG, "error = " + error);
						
						if (error.equals("1")) {
							String message= resultMap.get("resultMsg").toString();
							CustomToast.show(storeOrderManageChangePriceActivity, R.drawable.toast_right, message);
							jumpBack1Second();
						} else if(error.equals("-1")) {
							final AlertDialogUI builder = new AlertDialogUI(storeOrderManageChangePriceActivity);
							builder.setMessage(getResources().getString(R.string.cleanPerson));
							builder.setPositiveButton("确定", new View.OnClickListener(){
								@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(storeOrderManageChangePriceActivity);
										storeOrderManageChangePriceActivity.finish();
										if (StoreOrderManageWaitActivity.storeOrderManageWaitActivity != null)
											StoreOrderManageWaitActivity.storeOrderManageWaitActivity.finish();
										if (StoreOrderManagerActivity.storeOrderManagerActivity != null)
											StoreOrderManagerActivity.storeOrderManagerActivity.finish();
										if (WealthCenterActivity.wealthCenterActivity != null)
											WealthCenterActivity.wealthCenterActivity.finish();
									}
								});
						} else {
							// Any other status shows the server's resultMsg as a warning toast.
							String errorInfo = (String) resultMap.get("resultMsg");
							CustomToast.show(storeOrderManageChangePriceActivity, R.drawable.toast_worning, errorInfo);
						}
					}
				}
			}
			
			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if (storeOrderManageChangePriceActivity == null) return;
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if (storeOrderManageChangePriceActivity == null) return;
				// Transport-level failure shows a fixed "price change failed" message instead of a
				// server message.
				CustomToast.show(storeOrderManageChangePriceActivity, R.drawable.toast_worning, "修改价格失败");
			}
		});
	}
	
	/**
	 * Views are looked up first and the Intent extras read next, because initUIView needs both.
	 */
	private void findView(){
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView)findView(R.id.title_text);
		titleText.setText("修改价格");
		
		changePriceEdt = (EditText) findView(R.id.change_price_new);
		confirmChangePriceBtn = (Button) findView(R.id.confirm_changeprice);
		
		intent = getIntent();
		// The "memberId" extra must be a numeric string; Integer.valueOf throws on null or
		// non-digit text.
		memberId = Integer.valueOf(intent.getStringExtra("memberId"));
		orderNo = intent.getStringExtra("orderNo");
		fullAddress = intent.getStringExtra("fullAddress");
		goodsIconUrl = intent.getStringExtra("goodsIconUrl");
		paymentAmount = intent.getStringExtra("paymentAmount");
		goodsUnitPrice = intent.getStringExtra("goodsUnitPrice");
		goodsNo = intent.getStringExtra("goodsNo");
		goodsName = intent.getStringExtra("goodsName");
		orderDeliveryFee = intent.getStringExtra("orderDeliveryFee");
		
		initUIView();
		// Limits the new price to at most 9 integer digits and 1 decimal digit.
		editTextInputDecimal(changePriceEdt, 1, 9);
		confirmChangePriceBtn.setOnClickListener(this);
	}
	
	/**
	 * Trims text after each change instead of blocking keys; edits made in afterTextChanged call
	 * the watcher again, so each pass removes one excess part until the text fits.
	 */
	private void editTextInputDecimal(EditText editText,final int DECIMAL_DIGITS,final int INTEGER_DIGITS){
		editText.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable edt) {
	            String temp = edt.toString();
	            if (temp.contains(".")){
		            int posDot = temp.indexOf(".");
		            // With 9 integer digits, "12345678901.5" has its dot at 11, so characters 9 to
		            // 10 are deleted, leaving "123456789.5"; text with no dot is cut to its first
		            // 9 characters.
		            if (posDot > INTEGER_DIGITS-1) {
		            	edt.delete(INTEGER_DIGITS, temp.indexOf("."));
		            }
	            }else if(temp.length()>INTEGER_DIGITS){
	            	edt.delete(INTEGER_DIGITS, temp.length());
	            }
	            // Re-read after the integer trim, because the deletion has shifted the dot
	            // position.
	            temp = edt.toString();
	            int posDot = temp.indexOf(".");
	            // No dot, or a dot at index 0 such as ".55", skips the decimal check.
	            if (posDot <= 0) return;
	            // With 1 decimal digit, "12.34" has its dot at 2 and 2 decimals, so index 4 is
	            // deleted, giving "12.3"; only one character goes per pass.
	            if (temp.length() - posDot - 1 > DECIMAL_DIGITS) {
	                edt.delete(DECIMAL_DIGITS+posDot+1, DECIMAL_DIGITS+posDot + 2);
	            }
	        }
	        
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void  onTextChanged(CharSequence s, int start, int before, int count) {}
        });
	}
	
	/**
	 * Money fields get a "￥" prefix, quantity an "x" prefix, and the delivery fee is wrapped as
	 * "(运费:￥fee)".
	 */
	private void initUIView(){
		goodsNameView = (TextView)findView(R.id.goods_name);
		paymentAmountView = (TextView)findView(R.id.goods_paymentamount);
		goodsNoView = (TextView)findView(R.id.goods_numb);
		goodsImg = (RoundAngleImageView)findView(R.id.goods_img);
		goodsUnitPriceView= (TextView)findView(R.id.goods_unitPrice);
		orderDeliveryFeeView= (TextView)findView(R.id.goods_deliveryfee);
	    
	    bitmapUtils.display(goodsImg, goodsIconUrl);
	    
	    goodsNameView.setText(goodsName);
	    paymentAmountView.setText("￥"+paymentAmount);
	    goodsNoView.setText("x"+goodsNo);
	    goodsUnitPriceView.setText("￥"+goodsUnitPrice);
	    orderDeliveryFeeView.setText("(运费:￥"+orderDeliveryFee+")");
	}

	@Override
	public void onClick(View v) {
		// Back image closes the screen; confirm button sends the price change.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.confirm_changeprice:
			changePriceData();
			break;
		default:
			break;
		}
	}

}
