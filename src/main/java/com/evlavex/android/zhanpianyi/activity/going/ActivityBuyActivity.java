/*
 * Runs the checkout screen for buying into a store activity: it loads the user's account balance,
 * keeps the amount due in step with the amount and credit the user types, then creates an order
 * and a pay record on the server before handing off to the chosen payment channel. Data flows
 * onCreate → getCredits, then confirm click → orderAction → payAction → pay, each step passing the
 * server's IDs and codes to the next. Fields such as payModel, needPay, id and progress are shared
 * across these steps. SDK callbacks report back through mHandler messages, and success ends in
 * GoToOrderDetails.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.BCUtil;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unionpay.UPPayAssistEx;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyLifeOrderDetailActivity;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class ActivityBuyActivity extends BaseBackActivity {

	/**
	 * Set to this in onCreate and cleared in onDestroy; every network callback checks it for null
	 * so a late response does not touch a destroyed screen.
	 */
	private ActivityBuyActivity activityBuyActivity;
	private static final String TAG = CommonBuyActivity.class.getSimpleName();
	/**
	 * Chosen by the row clicks in onClick (default 0), sent as the channel field in payAction, and
	 * used in pay to pick which branch runs.
	 */
	private int payModel;//0-支付宝；1-银联；2-微信；3-余额支付 4-现金券
	private TextView needPayTV;
	private CustomDialog customDialog;
	/**
	 * Parsed from payET when confirm is clicked; sent as amount when the order is created.
	 */
	private double payMoney;
	/**
	 * Amount left after credit, parsed from the need_pay text on confirm; sent to payAction and
	 * the payment SDKs.
	 */
	private double needPay;
	private int storeId;
	private int activityId;
	/**
	 * Balance loaded by getCredits; the credit watcher rejects any credit above it. It stays 0
	 * until the request succeeds, so before that any nonzero credit is refused.
	 */
	private double accountMoney;
	private ProgressDialog progress;
	private EditText payET;
	private int memberCredit;
	/**
	 * Order ID stored by payAction and later passed as the id extra to the order detail and
	 * confirmation-code screens.
	 */
	private String id;
	private EditText userET;
	private Handler mHandler;
	
	/**
	 * The UnionPay result handler in pay treats 2 and -1, the values of PLUGIN_NEED_UPGRADE and
	 * PLUGIN_NOT_INSTALLED, as needing the plugin installed.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	/**
	 * Extra fields attached to each payment request; pay replaces it with a fresh map on every
	 * call.
	 */
	Map<String,String> mapOptional = new HashMap<String, String>();//支付订单可选段
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.activity_payfor_monery);
		
		activityBuyActivity = this;
		// The handler must exist before any payment callback can post to it.
		initPay();
		
		((TextView) findViewById(R.id.title_text)).setText("支付");
		findViewById(R.id.left_title_img).setOnClickListener(this);
		findViewById(R.id.aplin_ll).setOnClickListener(this);
		findViewById(R.id.weixin_ll).setOnClickListener(this);
		findViewById(R.id.union_ll).setOnClickListener(this);
		findViewById(R.id.cash_ll).setOnClickListener(this);
		
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		
		// The voucher row is hidden on this screen; cash credit is entered through useET instead.
		findViewById(R.id.voucher_ll).setVisibility(View.GONE);
		findViewById(R.id.voucher_line).setVisibility(View.GONE);
		
		payET = (EditText) findViewById(R.id.payET);
		userET = (EditText) findViewById(R.id.useET);
		needPayTV = (TextView) findViewById(R.id.need_pay);//需要支付
		
		payModel = 0;
		accountMoney = 0d;
		
		final Intent intent = getIntent();
		// Without an intent there is no store or activity to pay for, so the screen closes.
		if(null == intent) {
			finish();
		} else {
			// A missing extra leaves -1, which is then used as-is in the request path and order
			// body.
			storeId  = intent.getIntExtra("storeId", -1);
			activityId  = intent.getIntExtra("activityId", -1);
			
			// 获取帐号余额+抵扣券 -- 即可用现金券
			getCredits();
			
			payET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Setting the text inside this method runs the watcher again with the new
					// text, so each trim or clamp below is checked once more on the re-entry.
					String mStr = payET.getText().toString();
					
					if(mStr.startsWith(".")){
						payET.setText("");
		            }else{
		            	// 小数点后最多一位
		            	int posDot = mStr.indexOf(".");
		            	if (posDot !=-1 ) {
		            		// Takes the text from the dot up to but not including the last
		            		// character; for "12.34" this is ".3", whose length 2 > 1 makes the
		            		// field "12.3", while "12.3" gives "." and is left alone.
		            		String decimal = mStr.substring(posDot, mStr.length()-1);
		            		if (decimal.length()>1) {
		            			payET.setText(mStr.substring(0, posDot+2));
							}
		            	}
		       
		            	// An empty amount clears the due display; note the code goes on with the
		            	// untrimmed mStr after a trim above, and the re-entry from setText fixes
		            	// the display.
		            	if(null==mStr||"".equals(mStr)){
		            		TextView mTextView = (TextView) findViewById(R.id.need_pay); 
		            		mTextView.setText("");
		            	} else if (Double.valueOf(mStr)>1000000) {
		            		CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "土豪，金额太大!");
		            		payET.setText("999999.9");
						} else{
		            		((EditText) findViewById(R.id.useET)).setText("");
		            		TextView mTextView = (TextView) findViewById(R.id.need_pay); 
		            		mTextView.setText(payET.getText().toString());
		            	}
		            	
		            }
				}
			});
			
			userET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Reads both fields fresh from the views so the amount and credit always come
					// from the current text.
					String paymetStr = ((EditText) findViewById(R.id.payET)).getText().toString();
					String useStr = ((EditText) findViewById(R.id.useET)).getText().toString();
					if (useStr.startsWith(".")) {
						((EditText) findViewById(R.id.useET)).setText("");
						return;
					}
					
					if(null==useStr||"".equals(useStr)){
						if (null!=paymetStr && !"".equals(paymetStr)) {
							TextView mTextView = (TextView) findViewById(R.id.need_pay);
							mTextView.setText(changeDouble(Double.parseDouble(paymetStr))+"");
						}
					} else if (null!=paymetStr && !"".equals(paymetStr)) {
						// A credit above the balance or above the amount has its last typed
						// character removed; that setText reruns this watcher on the shorter value
						// until it passes.
						if (Double.parseDouble(useStr)>accountMoney) {
							CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "您帐号余额不足！");
							if (useStr.length()>1) {
								((EditText) findViewById(R.id.useET)).setText(useStr.substring(0, useStr.length()-1));
							} else {
								((EditText) findViewById(R.id.useET)).setText("");
							}
						} else if (Double.parseDouble(useStr)>Double.parseDouble(paymetStr)) {
							CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "不能大于支付金额");
							if (useStr.length()>1) {
								((EditText) findViewById(R.id.useET)).setText(useStr.substring(0, useStr.length()-1));
							} else {
								((EditText) findViewById(R.id.useET)).setText("");
							}
						} else {
							TextView mTextView = (TextView) findViewById(R.id.need_pay); 
							// Due amount is payment minus credit, rounded by changeDouble; for
							// 12.3 and 4.5 the raw double difference formats as "7.80" and shows
							// as 7.8.
							String mStr = changeDouble(Double.parseDouble(paymetStr)-Double.parseDouble(useStr)) + "";
							mTextView.setText(mStr);
						}
					} else {
						// Credit cannot be entered before an amount, so the credit field is
						// cleared again.
						CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "请输入支付金额！");
						((EditText) findViewById(R.id.useET)).setText("");
					}
				}
			});
		}
	}

	/**
	 * 限制输入的整数位数和小数位数
	 */
	private void editTextInputDecimal(EditText editText, final int DECIMAL_DIGITS, final int INTEGER_DIGITS){
		// Keeps at most INTEGER_DIGITS before the dot and DECIMAL_DIGITS after it. With 6 and 2,
		// "1234567" becomes "123456", and "12.345" loses one character to become "12.34". Each
		// call removes one span, and the edit reruns the watcher, which trims again if still
		// needed.
		editText.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
		        if (temp.contains(".")) {
		            if (temp.indexOf(".") > INTEGER_DIGITS - 1) {
		                // Removes the integer digits past the limit up to the dot, keeping the dot
		                // and decimals.
		                edt.delete(INTEGER_DIGITS, temp.indexOf("."));
		            }
		        } else {
		            if (temp.length() > INTEGER_DIGITS) {
		                edt.delete(INTEGER_DIGITS, temp.length());
		            }
		        }
		        
		        // temp was read before the deletes above, so this position refers to the text as
		        // it was on entry.
		        int posDot = temp.indexOf(".");
		        if (posDot > 0) {
		            if (temp.length() - posDot - 1 > DECIMAL_DIGITS) {
		            	edt.delete(DECIMAL_DIGITS + posDot + 1,
		                		DECIMAL_DIGITS + posDot + 2);
		            }
		        }
			}
		});
	}
	
	
	private void initPay() {
		// Created on the main thread in onCreate, so SDK callbacks that post here get their
		// dialogs and toasts run on the UI thread. Message codes: 3 asks to install the UnionPay
		// plugin, 4 shows success, 5 to 7 show fixed toasts, and 8 shows the string in msg.obj. A
		// message left at 0 matches no case and does nothing.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case 3:// 未安装银联安全支付服务,或安装的版本过低
					AlertDialog.Builder builders = new AlertDialog.Builder(ActivityBuyActivity.this);
		            builders.setTitle("提示");
		            builders.setMessage("完成支付需要安装银联支付控件，是否安装？");
		            builders.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	// Starts the SDK's plugin install flow; payment is not retried after
		                	// it.
		                	UPPayAssistEx.installUPPayPlugin(ActivityBuyActivity.this);
		                	dialog.dismiss();
		                }
		            });

		            builders.setPositiveButton("取消", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		            builders.create().show();
					
					
					break;
				case 4:
					GoToOrderDetails();
					break;
				case 5:
					CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "用户中途取消");
					break;
				case 6:
					CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "订单支付失败");
					break;
				case 7:
					CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, "网络连接出错");
					break;
				case 8:
					CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning, (String) msg.obj);
					break;
				}
				
				// Returns true so the handler does not pass the message on to its own
				// handleMessage.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Nulling this marks the screen gone for all pending network callbacks.
		activityBuyActivity = null;
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// needPay is parsed from the due display, which the watchers fill; when the credit
			// covers the whole amount it reads 0.
			if (payET.getText().toString()!=null && !"".equals(payET.getText().toString().trim())) {
				payMoney = Double.parseDouble(payET.getText().toString());
				needPay = Double.parseDouble(needPayTV.getText().toString());
				
				// A zero due amount asks for confirmation and then switches to payModel 3, so pay
				// goes straight to the success dialog with no SDK call.
				if (needPay==0) {
					CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
					builderConf.setTitle("支付提示");
					builderConf.setMessage("你确认全部使用账户余额支付");
					builderConf.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
							
							payModel = 3;
							orderAction();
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
				} else {
					// 下单操作
					orderAction();
				}
			} else {
				payMoney = 0;
				CustomToast.show(this, R.drawable.toast_worning, "请输入支付金额！");
				return;
			}
			
			break;

		// Each row sets payModel and shows one selected marker: selected for 0, selected1 for 2,
		// selected2 for 1, selected3 for 4.
		case R.id.aplin_ll:
			payModel = 0;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;
		case R.id.weixin_ll:
			payModel = 2;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;
		case R.id.union_ll:
			payModel = 1;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;

		case R.id.left_title_img:
			finish();
			break;
			
		case R.id.cash_ll:
			payModel = 4;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.seclected);
			break;

		default:
			break;
		}

		// Passes every click on to the base class after this class handles it.
		super.onClick(v);
	}
	
	/**
	 * 获取可用现金券
	 */
	private void getCredits() {
		MyLog.v(TAG, "getCredits()");
		
		if (!XutilsHttpClient.isNetWorkAvaiable(ActivityBuyActivity.this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			
		} else {
			// 配置请求
			String url = "http://203.0.113.10:80/mobile/api/v1/credits/%s";
			// The store ID fills the one %s in the path, e.g. store 12 ends the path in
			// /credits/12.
			url = String.format(url, storeId);
			MyLog.v(TAG, "url = " + url);
			
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(ActivityBuyActivity.this));
			
			// 开始请求
			XutilsHttpClient.getInstance(ActivityBuyActivity.this).send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							
							if (null == activityBuyActivity) {
								return;
							}
							
							String result = responseInfo.result;

							// status is unboxed from a Double and narrowed, so a JSON 1 read as
							// 1.0 becomes 1; any other type in status would fail the cast.
							Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
							if(null!=resultMap){
								int status = (int) (double) (Double) resultMap.get("status");
								if (status == 1) {
									// Concatenating with "" lets the parse accept the balance
									// whatever boxed type the map holds, as long as its text is a
									// number.
									accountMoney = Double.parseDouble(resultMap.get("balance")+"");
									
									// Shows the balance with three decimals, e.g. 5.5 as "5.500".
									DecimalFormat df = new DecimalFormat("0.000");
									Double d = new Double(String.valueOf(accountMoney));
									((TextView) findViewById(R.id.accont_money)).setText(df.format(d));
								} else {
									String errorInfo = (String) resultMap.get("message");
									
									MyLog.v(TAG, "errorInfo = " + errorInfo);

									CustomToast.show(ActivityBuyActivity.this,
											R.drawable.toast_error, errorInfo);
								}
							}
							
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							
							if (null == activityBuyActivity) {
								return;
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							
							if (null == activityBuyActivity) {
								return;
							}
							
						}
					});
		}
	}

	/**
	 * 下单接口
	 */
	private void orderAction() {
		MyLog.v(TAG, "orderAction()");
		
		if (!XutilsHttpClient.isNetWorkAvaiable(ActivityBuyActivity.this)) {
			CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			// The dialog is shown here and again in onStart; it is kept in progress so the
			// callbacks and pay can dismiss it.
			progress =  ProgressDialog.show(ActivityBuyActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(ActivityBuyActivity.this));
			
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("storeId", String.valueOf(storeId));
			jsonObject.addProperty("activityId", String.valueOf(activityId));
			// Every body value is sent as a string; payMoney 12.5 is sent as "12.5".
			jsonObject.addProperty("amount",String.valueOf(payMoney));
			// Credit is parsed and turned back to a string, so "4" is sent as "4.0"; an empty
			// field sends "0".
			if (null!=userET.getText().toString() && !"".equals(userET.getText().toString())) {
				jsonObject.addProperty("memberCredit",String.valueOf(Double.parseDouble(userET.getText().toString())));
			} else {
				jsonObject.addProperty("memberCredit",String.valueOf(0));
			}
			
			// If encoding fails the body is never set and the request still goes out without it.
			try {
				StringEntity entity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
				params.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyLog.v(TAG, "params = " + jsonObject.toString());
			
			XutilsHttpClient.getInstance(ActivityBuyActivity.this).send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:80/mobile/api/v1/me/generateConsumptions", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					
					if (null == activityBuyActivity) {
						return;
					}
					
					// Dismissed only after the null check, so a destroyed screen leaves the dialog
					// untouched.
					progress.dismiss();
					
					String result = responseInfo.result;

					Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
					if(null!=resultMap){
						int status = (int) (double) (Double) resultMap.get("status");
						if (status == 1) {
							// The consumption ID is narrowed to int before use, so 37.0 becomes
							// "37"; it and the confirmation code go to payAction.
							String consumptionID = String.valueOf((int)(double)(Double)resultMap.get("consumptionID"));
							payAction(consumptionID,resultMap.get("confirmationCode")+"");
						} else {
							// Failure text is read from the error key here, whereas the other two
							// requests read message.
							String errorInfo = (String) resultMap.get("error");
							
							MyLog.v(TAG, "errorInfo = " + errorInfo);

							CustomToast.show(ActivityBuyActivity.this,
									R.drawable.toast_error, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					
					if (null == activityBuyActivity) {
						return;
					}
					progress.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					
					if (null == activityBuyActivity) {
						return;
					}
					progress.dismiss();
				}
			});
		}
	}

	/**
	 * 支付接口
	 */
	private void payAction(final String orderId,final String confirmationCode) {
		MyLog.v(TAG, "payAction()");
		
		if (!XutilsHttpClient.isNetWorkAvaiable(ActivityBuyActivity.this)) {
			CustomToast.show(ActivityBuyActivity.this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			
			// Stored before the request so later success dialogs and the confirmation screen can
			// open this order.
			id = orderId;
			
			progress =  ProgressDialog.show(ActivityBuyActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
			
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(ActivityBuyActivity.this));
			
			final JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("sellerId", String.valueOf(storeId));
			// The pay record carries the amount after credit, not the full amount entered.
			jsonObject.addProperty("amount", String.valueOf(needPay));
			jsonObject.addProperty("orderType",String.valueOf(9));
			jsonObject.addProperty("orderId", orderId);
			// channel is the payModel code, e.g. "2" for the WeChat row.
			jsonObject.addProperty("channel", String.valueOf(payModel));
			if (null!=userET.getText().toString() && !"".equals(userET.getText().toString())) {
				jsonObject.addProperty("userCredit",String.valueOf(Double.parseDouble(userET.getText().toString())));
			} else {
				jsonObject.addProperty("userCredit",String.valueOf(0));
			}
			jsonObject.addProperty("consumptionCode",confirmationCode);
			
			try {
				StringEntity entity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
				params.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			XutilsHttpClient.getInstance(ActivityBuyActivity.this).send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:80/mobile/api/v1/consumption/generate-pay-record", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// Unlike the order step, the dialog is dismissed before the destroyed-screen
					// check.
					progress.dismiss();
					
					if (null == activityBuyActivity) {
						return;
					}
					
					String result = responseInfo.result;

					Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
					if(null!=resultMap){
						int status = (int) (double) (Double) resultMap.get("status");
						if (status == 1) {
							// Concatenation always yields a non-null string, so the following null
							// test always passes once the cast succeeds.
							String paymentId = (int)(double)(Double)resultMap.get("paymentId")+"";
							String memberCanGetMoney = (String) resultMap.get("memberCanGetMoney");
							if (paymentId!=null) {
								pay(confirmationCode,paymentId,memberCanGetMoney);
							}
						} else {
							String errorInfo = (String) resultMap.get("message");
							
							MyLog.v(TAG, "errorInfo = " + errorInfo);

							CustomToast.show(ActivityBuyActivity.this,
									R.drawable.toast_error, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					
					if (null == activityBuyActivity) {
						return;
					}
					progress.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					
					if (null == activityBuyActivity) {
						return;
					}
					progress.dismiss();
				}
			});
		}
	}
	
	/**
	 * 支付操作
	 */
	private void pay(final String confirmationCode,String paymentId,final String memberCanGetMoney) {
		// progress is normally set by orderAction and payAction; this only builds one if pay runs
		// without it.
		if (progress==null) {
			progress = ProgressDialog.show(ActivityBuyActivity.this, null, getString(R.string.waiting));
            progress.setCancelable(true);
		}
		
		progress.show();
		// Sent with each SDK request: pay record ID, consumption code, amount due and a fixed
		// action value.
		mapOptional = new HashMap<String, String>();
		mapOptional.put("paymentid", paymentId+"");//支付记录id
		mapOptional.put("consumptioncode", confirmationCode);//消费码
		mapOptional.put("money", String.valueOf(needPay));
		mapOptional.put("action", "6");
		
		// The five branches test payModel on its own, and one value can match only one of them.
		if (payModel == 0) {//支付宝
			try {
				BCPay.getInstance(ActivityBuyActivity.this).reqAliPaymentAsync(
						"test",
						BCUtil.generateRandomUUID().replace("-", ""),
						"示例商户产品",
						"示例商户产品-" + confirmationCode,
						needPay+"",
						mapOptional, new BCCallback() {
					@Override
					public void done(BCResult bcResult) {
						progress.dismiss();
						
						final BCResult bcResultTmp = bcResult;
						Log.i(TAG, "btnAliPay:"
								+ bcResultTmp.isSuccess() + "|"
								+ bcResultTmp.getMsgInfo());
						
						// The result code is cut from the first ";" segment: text after its first
						// "{" with every "}" removed, so a segment "key={9000}" gives "9000".
						String[] strarray = bcResult.getMsgInfo().split(";");
						int symbolPos    = strarray[0].indexOf("{"); 
						String subStr    = strarray[0].substring(symbolPos + 1);
						String strResult = subStr.replace("}","");

						Message msg = mHandler.obtainMessage();
						// 9000 leads to message 4, 6001 to 5, 4000 to 6 and 6002 to 7; any other
						// code, or a failed result, leaves what at 0, which the handler ignores.
						if (bcResult.isSuccess() && strResult.equals("9000")) {
							msg.what = 4;
						}
						if (bcResult.isSuccess() && strResult.equals("6001")) {
							msg.what = 5;
						}
						if (bcResult.isSuccess() && strResult.equals("4000")) {
							msg.what = 6;
						}
						if (bcResult.isSuccess() && strResult.equals("6002")) {
							msg.what = 7;
						}
						mHandler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				System.out.println("Exception Message:" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}

		if (payModel == 1) {
			try {
				BCPay.getInstance(ActivityBuyActivity.this)
						.reqUnionPaymentByAPKAsync("Android-UPPay", "示例商户产品-" + confirmationCode,
								BCUtil.generateRandomUUID().replace("-", ""),
								(int) Math.round(needPay * 100)+"",mapOptional,
								new BCCallback() {
									@Override
									public void done(BCResult bcResult) {
										
										progress.dismiss();
										final BCResult bcResultTmp = bcResult;
										Log.i(TAG, "btnUPPay:"
												+ bcResultTmp.isSuccess() + "|"
												+ bcResultTmp.getMsgInfo());
										// The message info is parsed as an integer; only 2 or -1
										// are acted on, by prompting to install the plugin, and
										// the final result arrives in onActivityResult.
										int ret = Integer.valueOf(bcResultTmp.getMsgInfo());
										if(ret==2||ret==-1) {
											Message msg = mHandler.obtainMessage();
											msg.what = 3;
											mHandler.sendMessage(msg);
										}
									}
								});
			} catch (Exception e) {
				System.out.println("e.getMessage():" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}
		if (payModel == 2) {
			try {
				// Gets the SDK instance before the static install check.
				BCPay.getInstance(ActivityBuyActivity.this);
				boolean isWeChatAppInstalled = BCPay.isWXAppInstalled();
				if (isWeChatAppInstalled) {
					BCPay.getInstance(ActivityBuyActivity.this).reqWXPaymentV3Async(
							"示例商户产品-" + confirmationCode,
							(int) Math.round(needPay * 100)+"",
							BCUtil.generateRandomUUID().replace("-", ""),
							"BeeCloud-Android",
							mapOptional, new BCCallback() {
								@Override
								public void done(final BCResult bcResult) {
									progress.dismiss();
									Log.i(TAG,
											"reqWXPaymentAsync:"
													+ bcResult.isSuccess()
													+ "|"
													+ bcResult.getMsgInfo());
									String result = bcResult.getMsgInfo();
									Message msg = mHandler.obtainMessage();
									// Outcome is chosen by the message text: a success with the
									// paid message shows success and a non-success with the cancel
									// message shows cancel. The launch message or any other
									// success leaves what at 0, so nothing shows. Every remaining
									// case asks the user to check their WeChat login.
									if (bcResult.isSuccess()
											&& result.equals("用户支付已成功")) {
										msg.what = 4;
									} else if (!bcResult.isSuccess()
											&& result.equals("用户取消")) {
										msg.what = 5;
									} else if (result.equals("发起微信支付")
											|| bcResult.isSuccess()) {
									} else {
										msg.what = 8;
										msg.obj = "请检查微信是否正常登录";
									}
									mHandler.sendMessage(msg);
								}
							});
				} else {
					// When WeChat is missing the progress dialog shown above stays open.
					CustomToast.show(activityBuyActivity, R.drawable.toast_worning, "请安装微信");
				}

			} catch (Exception e) {

				System.out.println("e.getMessage():" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}
		
		// Used only after the zero-due confirmation; nothing is charged on the device.
		if (payModel==3) {//钱包支付（0元支付）
			progress.dismiss();
			GoToOrderDetails();
		}
		
		if (payModel==4) {//现金抵值券
			progress.dismiss();
			// Hands the amounts, codes and order ID to the confirmation-code screen as strings,
			// with type 2, and closes this one.
			Intent intent = new Intent(activityBuyActivity, ConfirmationCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("payMoney", payMoney+"");
			if (null!=userET.getText().toString() && !"".equals(userET.getText().toString())) {
				bundle.putString("useCrite", userET.getText().toString());
			} else {
				bundle.putString("useCrite", String.valueOf(0));
			}
			bundle.putString("needPay", needPay+"");
			bundle.putString("confirmationCode", confirmationCode);
			bundle.putString("memberCanGetMoney", memberCanGetMoney);
			bundle.putString("id", id);
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		
	}
	
	/**
	 * 支付成功，走到订单详情页
	 */
	private void GoToOrderDetails() {
		// Both buttons dismiss the shared customDialog field, which must be the dialog created
		// just below.
		CustomDialog.Builder builderConf = new CustomDialog.Builder(activityBuyActivity);
		builderConf.setMessage("支付成功！如需退款，请24小时之内与\n商家联系");
		builderConf.setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				customDialog.dismiss();
				activityBuyActivity.finish();
			}
		});
		builderConf.setNegativeButton("查看订单详情", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				customDialog.dismiss();
				// Opens the order detail for the ID stored by payAction.
				Intent intent = new Intent(activityBuyActivity, MyLifeOrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				intent.putExtras(bundle);
				startActivity(intent);
				activityBuyActivity.finish();
			}
		});
		customDialog = builderConf.create();
		customDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Results without data are ignored; only the UnionPay plugin's pay_result extra is handled
		// here.
		if (data == null) {
            return;
        }
		
	    /*************************************************
	    * 步骤3：处理银联手机支付控件返回的支付结果
	    ************************************************/
		String msg = "银联支付:";
	    String str = data.getExtras().getString("pay_result");
	    // Matching ignores case; success also opens the success dialog. Any other value leaves the
	    // bare prefix as the toast.
	    if( str.equalsIgnoreCase("success") ){	      
	      msg += "支付成功！";	
		  GoToOrderDetails();
		   
	    } else if(str.equalsIgnoreCase("fail")){
		     msg += "支付失败！";	
	    } else if(str.equalsIgnoreCase("cancel")){
		     msg += "用户取消了支付";
	    }
	    CustomToast.show(activityBuyActivity, R.drawable.toast_worning, msg);
	}

	
	/**
	 * 转变double类型数字到两位小数点
	 */
	public double changeDouble(Double num) {
		// Locale.US forces "." as the separator so the formatted text can be parsed back;
		// 7.800000000000001 formats as "7.80" and returns 7.8.
		NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(nf.format(num));
	}

	/**
	 * 验证输入表达式
	 */
	public static boolean regExpTest(String str) {
		// matches() must cover the whole string: one or more digits, then optionally any one
		// character and one digit; "12.5" passes and "12.55" does not.
		String check  = "[0-9]+(.[0-9]{1})?$"; 
		Pattern regex = Pattern.compile(check); 
		Matcher matcher = regex.matcher(str); 
		boolean isMatched = matcher.matches(); 
		return isMatched; 
	}
	
}
