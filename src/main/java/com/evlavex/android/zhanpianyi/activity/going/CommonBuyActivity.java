/*
 * Runs a store payment screen. The user enters an amount, may offset part of it with account
 * balance and store vouchers loaded from the server, picks a channel, and pays. On start,
 * getCredits loads the balance and vouchers. Two text watchers and the voucher plus and minus
 * buttons keep the need_pay label at amount minus credit minus vouchers. Confirming chains three
 * calls in order: orderAction creates a consumption, payAction creates a pay record, and pay hands
 * the remainder to the BeeCloud SDK (Alipay, UnionPay or WeChat) or finishes directly. SDK results
 * reach the UI thread as messages on mHandler, whose codes drive toasts, the plugin-install dialog
 * and the success dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyCommonOrderDetailActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CommonBuyActivity extends BaseBackActivity {
	private static final String TAG = CommonBuyActivity.class.getSimpleName();

	/**
	 * Live instance of this screen: set in onCreate and cleared in onDestroy. Every network
	 * callback checks it for null so no dialog or view is touched after the screen is gone; other
	 * screens' logout handlers also finish through it.
	 */
	public static CommonBuyActivity commonBuyActivity;
	private Handler mHandler;
	private CustomDialog customDialog;
	private int storeId;
	private TextView needPayTV;
	private EditText payET;
	private EditText userET;
	/**
	 * vouchers, nums and voucherList share one index. Entry i of nums is how many of voucher i the
	 * user has chosen, and entry i of vouchers is that voucher's inflated row.
	 */
	private List<View> vouchers;
	private List<Integer> nums;
	private List<Map<String, Object>> voucherList;
	/**
	 * Channel code, also sent to the server as "channel": 0 Alipay, 1 UnionPay, 2 WeChat, 3 paid
	 * entirely by balance and vouchers, 4 cash. It is set by the channel rows and by the
	 * zero-remainder confirmation.
	 */
	private int payModel;
	/**
	 * Remembers the channel the user picked before payModel was forced to 3, so it can be restored
	 * if the remainder later becomes non-zero.
	 */
	private int selectedPayModel;
	/**
	 * Remainder after balance and vouchers, read from the need_pay label on confirm. It is the
	 * amount sent to payAction and to the payment SDKs.
	 */
	private double needPay;
	/**
	 * Account balance from the credits response; the balance watcher rejects credit above it.
	 */
	private double accountMoney;
	/**
	 * Extra key/value data handed to every BeeCloud payment request; pay rebuilds it on each call.
	 */
	Map<String, String> mapOptional = new HashMap<String, String>();
	/**
	 * Full amount typed by the user before any deductions; orderAction sends it as the consumption
	 * amount.
	 */
	private double payMoney;
	//银联插件
	public static final int PLUGIN_VALID = 0;
	/**
	 * Compared with the integer the UnionPay request callback returns; either value leads to the
	 * plugin-install prompt (message 3).
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private ProgressDialog progress;
	/**
	 * Consumption ID from orderAction, stored by payAction so the order-detail and
	 * confirmation-code screens can receive it later.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.activity_payfor_monery);
		// Published before any request starts, because the callbacks do nothing while this is
		// null.
		commonBuyActivity = this;
		// The handler must exist before any payment callback can post to it. It is created here on
		// the main thread, so its messages are handled there.
		initPay();
		TextView tv_title = (TextView) findViewById(R.id.title_text);
		tv_title.setText("支付");
		findViewById(R.id.left_title_img).setOnClickListener(this);
		findViewById(R.id.aplin_ll).setOnClickListener(this);
		findViewById(R.id.weixin_ll).setOnClickListener(this);
		findViewById(R.id.union_ll).setOnClickListener(this);
		findViewById(R.id.cash_ll).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		payET = (EditText) findViewById(R.id.payET);
		userET = (EditText) findViewById(R.id.useET);
		needPayTV = (TextView) findViewById(R.id.need_pay);
		vouchers = new ArrayList<View>();
		nums = new ArrayList<Integer>();
		// Starts with channel 0 (Alipay) until another channel row is tapped.
		payModel = 0;
		needPay = 0.00;
		accountMoney = 0.00;

		Intent intent = getIntent();
		// Without an intent there is no store to pay, so the screen closes; the watchers below are
		// never attached in that case.
		if(intent == null){
			finish();
		}else{
			// storeId defaults to -1 when the extra is absent; that value still goes into the
			// credits URL and the request bodies.
			storeId = intent.getIntExtra("storeId", -1);
			getCredits();
			//支付金额输入框
			payET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {  
				}  
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {            
				}  
				@Override
				public void afterTextChanged(Editable s) {
					String str = payET.getText().toString();
					// A leading dot cannot be parsed as an amount, so the field is emptied. The
					// re-entrant watcher call then sees an empty string and clears need_pay.
					if(str.startsWith(".")){
						payET.setText("");
						return;
					}
					int posDot = str.indexOf(".");
					if (posDot != -1) {
						// Limits input to one decimal place. For "12.34", posDot is 2, decimal is
						// ".3" (length 2), and the text is cut to "12.3". For "12.3", decimal is
						// just ".", so nothing changes.
						String decimal = str.substring(posDot, str.length()-1);
						if (decimal.length() > 1) {
							payET.setText(str.substring(0, posDot + 2));
						}
					}
					if(str != null && !"".equals(str)){
						double need = Double.valueOf(str);
						// Amounts above 1,000,000 are replaced with 999999.9, and this pass stops
						// without touching credit or vouchers.
						if (need > 1000000) {
							CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "土豪，金额太大!");
							payET.setText("999999.9");
							return;
						}
						// A new amount invalidates earlier deductions, so credit and every voucher
						// count go back to zero. Clearing userET fires its own watcher, but
						// whatever that watcher writes to need_pay is overwritten below with the
						// raw amount.
						userET.setText("");
						for (View view : vouchers) {
							((TextView) view.findViewById(R.id.num)).setText("0");
						}
						for (int i = 0; i < nums.size(); i++) {
							nums.set(i, 0);
						}
						((TextView) findViewById(R.id.need_pay)).setText(payET
								.getText().toString());
					}else{
						((TextView) findViewById(R.id.need_pay)).setText("");
					}
				}  
			});
			//使用账户余额输入框
			userET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {  
				}  
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {            
				}  
				@Override
				public void afterTextChanged(Editable s) {
					// Validates the credit against both the balance and the amount before
					// recomputing the remainder. Each rejection trims one character, which fires
					// this watcher again on the shorter text.
					String payStr = payET.getText().toString();
					String str = userET.getText().toString();
					if(str.startsWith(".")){
						userET.setText("");
						return;
					}
					if(str != null && !"".equals(str)){
						if(payStr != null && !"".equals(payStr)){
							// Example: with a balance of 50, typing "55" shows the warning and
							// leaves "5", which the re-entrant call then accepts.
							if (Double.parseDouble(str) > accountMoney) {
								CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "您帐号余额不足！");
								if (str.length() > 1) {
									userET.setText(str.substring(0, str.length()-1));
								}else{
									userET.setText("");
								}
							} else if (Double.parseDouble(str) > Double.parseDouble(payStr)) {
								CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "不能大于支付金额");
								if (str.length() > 1) {
									userET.setText(str.substring(0, str.length()-1));
								}else{
									userET.setText("");
								}
							}else {
								// Remainder = amount − credit − Σ(voucher face value × chosen
								// count). Example: amount 100, credit 20, two 10-yuan vouchers
								// gives 100 − 20 − 20 = 60, shown as "60.0".
								double np = Double.parseDouble(payStr) - Double.parseDouble(str);
								if (voucherList != null) {
									for (int i = 0; i < voucherList.size(); i++) {
										np -= Double.parseDouble(voucherList.get(i).get("originalPrice")+"") * nums.get(i);
									}
								}
								// Locale.US keeps "." as the decimal separator, so onClick can
								// parse the label back with Double.parseDouble under any device
								// locale.
								DecimalFormat df=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
								Double money = new Double(String.valueOf(np));
								((TextView) findViewById(R.id.need_pay)).setText(df.format(money));
							}
						}else {
							// Credit is meaningless without an amount, so it is refused and the
							// field cleared.
							CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "请输入支付金额！");
							userET.setText("");
						}
					}else{
						// With the credit field cleared, the remainder is the amount minus
						// vouchers only.
						if(payStr != null && !"".equals(payStr)){
							double np = Double.parseDouble(payStr) ;
							if (voucherList != null) {
								for (int i = 0; i < voucherList.size(); i++) {
									np -= Double.parseDouble(voucherList.get(i).get("originalPrice")+"") * nums.get(i);
								}
							}
							DecimalFormat df=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
							Double money = new Double(String.valueOf(np));
							((TextView) findViewById(R.id.need_pay)).setText(df.format(money));
						}
					}
				}  
			});
		}

	}

	/**
	 * Builds the main-thread handler that turns payment outcomes into UI. Codes: 3 asks to install
	 * the UnionPay plugin, 4 shows the success dialog, 5 to 7 show cancel, failure and network
	 * toasts, and 8 toasts the string in msg.obj.
	 */
	private void initPay() {
		//初始化handler
		mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Codes 1 and 2, and the default code 0 that unmatched payment results leave
					// in the message, fall through and are consumed with no UI.
					if (msg.what == 1)
						;
					else if (msg.what == 2)
						;
					else if (msg.what == 3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CommonBuyActivity.this);
						builder.setTitle("提示");
						builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
						// The button labelled "确定" (confirm) is registered as the negative button,
						// and it is the one that starts the plugin install. The "取消" (cancel)
						// button only closes the dialog.
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										UPPayAssistEx.installUPPayPlugin(CommonBuyActivity.this);
										dialog.dismiss();
									}
								});

						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}else if (msg.what == 4) {
						// 支付成功
						GoToOrderDetails();
					}else if (msg.what == 5) {
						// 用户中途取消
						CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "用户中途取消");
					}else if (msg.what == 6) {
						// 订单支付失败
						CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "订单支付失败");
					}else if (msg.what == 7) {
						// 网络连接出错
						CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, "网络连接出错");
					}else if (msg.what == 8) {
						// Code 8 carries its own text in msg.obj, so the sender must set a String
						// there.
						CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, (String) msg.obj);
					}
					return true;
				}
			});
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so callbacks still in flight see null and skip their UI work.
		commonBuyActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Nothing can be ordered without an amount. payMoney is reset to 0 so a stale value is
			// not reused.
			if (payET.getText().toString() == null || "".equals(payET.getText().toString().trim())) {
				payMoney = 0;
				CustomToast.show(this, R.drawable.toast_worning, "请输入支付金额！");
				return;
			}
			payMoney = Double.parseDouble(payET.getText().toString());
			// The label holds either the raw amount or a "0.0"-formatted remainder. Both parse, so
			// the parse here assumes the amount watcher has filled it.
			needPay = Double.parseDouble(needPayTV.getText().toString());
			// A zero remainder means balance and vouchers cover everything, so the user must
			// confirm before the order goes out on the balance-only channel (3).
			if (needPay == 0.00) {
				CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
				builderConf.setTitle("支付提示");
				builderConf.setMessage("你确认全部使用账户余额支付\n或者代金券支付");
				builderConf.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								customDialog.dismiss();
								// Only a real channel choice is saved. Confirming twice must not
								// overwrite the saved channel with 3.
								if (payModel != 3) {
									selectedPayModel = payModel;
								}
								payModel = 3;//代表账户余额支付
								orderAction();
							}
						});
				builderConf.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								customDialog.dismiss();
							}
						});
				customDialog = builderConf.create();
				customDialog.show();
			} else {
				// Example: the user picks WeChat (2), confirms a zero remainder (payModel becomes
				// 3), then lowers the credit so need_pay is 5. Here payModel goes back to 2.
				if (payModel == 3) {
					payModel = selectedPayModel;
				}
				orderAction();
			}
			break;
		case R.id.left_title_img:
			finish();
			break;
		case R.id.aplin_ll:
			//支付宝
			payModel = 0;
			// The four indicators selected to selected3 map to Alipay, WeChat, UnionPay and cash;
			// exactly one shows the selected drawable.
			findViewById(R.id.selected).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;
		case R.id.weixin_ll:
			//微信
			payModel = 2;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;
		case R.id.union_ll:
			//银联支付
			payModel = 1;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.seclected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.unselected);
			break;
		case R.id.cash_ll:
			//现金支付
			payModel = 4;
			findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
			findViewById(R.id.selected3).setBackgroundResource(R.drawable.seclected);
			break;
		default:
			break;
		}
		// Every click, handled or not, is also passed to the base activity's handler.
		super.onClick(v);
	}

	/**
	 * 查询代金券相关信息
	 */
	private void getCredits() {
		// Fetches the balance and vouchers for storeId and builds one voucher row per entry. It is
		// called only from onCreate, so rows are added once.
		MyLog.v(TAG, "getCredits()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		// This dialog is kept in the progress field and reused by orderAction and payAction, which
		// create their own only when this one was never made.
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		String url = "http://203.0.113.10:80/mobile/api/v1/credits/%s";
		url = String.format(url, storeId);
		MyLog.v(TAG, "url = " + url);
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
				url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						// A null instance means the screen was destroyed while the request ran;
						// the response is then ignored.
						if (commonBuyActivity != null) {
							progress.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								// The JSON is parsed into a map whose numbers arrive as Double,
								// hence the Double-to-double-to-int cast. A missing "status" would
								// fail at the unboxing.
								int status = (int) ((double) (Double) resultMap.get("status"));
								if (status == 1) {
									// 初始化账户余额
									accountMoney = Double.parseDouble(resultMap.get("balance")+"");
									DecimalFormat df=new DecimalFormat("0.000");
									Double money = new Double(String.valueOf(accountMoney));
									((TextView) findViewById(R.id.accont_money)).setText(df.format(money));
									// 初始化代金券
									voucherList = (List<Map<String, Object>>) resultMap.get("voucherList");
									int size = voucherList.size();
									LinearLayout voucherLL = (LinearLayout) findViewById(R.id.voucher_ll);
									for (int i = 0; i < size; i++) {
										final View voucherItem = LayoutInflater.from(CommonBuyActivity.this).inflate(R.layout.payfor_vouchers_item, null);
										voucherLL.addView(voucherItem);
										vouchers.add(voucherItem);
										// Each row starts at count 0 at the same index as its
										// voucher, keeping the three lists aligned.
										nums.add(i, 0);
										// Captured so each row's buttons update only their own
										// count.
										final int index = i;
										((TextView) voucherItem.findViewById(R.id.voucher)).setText("使用" + voucherList.get(i).get("originalPrice") + "元代金券");
										// 关联代金券加号按钮
										voucherItem.findViewById(R.id.jia_ll).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The plus button does nothing once the chosen count
												// reaches the server's "count" for that voucher.
												if (nums.get(index) < (int) Double.parseDouble(voucherList.get(index).get("count")+"")) {
													String payStr = payET.getText().toString();
													if(payStr == null || "".equals(payStr)){
														CustomToast.show(CommonBuyActivity.this,R.drawable.toast_worning, "请输入支付金额！");
														return;
													}
													String str = userET.getText().toString();
													if (str == null || "".equals(str)) {
														str = "0";
													}
													// The remainder is computed as if this voucher's
													// count were already one higher. Example: amount 30,
													// no credit, one 20-yuan voucher with count 2: the
													// first tap gives 10 and is accepted, the second
													// gives −10 and is refused.
													double np = Double.parseDouble(payStr)- Double.parseDouble(str);
													for (int i = 0; i < voucherList.size(); i++) {
														if (i == index) {
															np -= Double.parseDouble(voucherList.get(i).get("originalPrice")+ "") * (nums.get(i) + 1);
														} else {
															np -= Double.parseDouble(voucherList.get(i).get("originalPrice")+ "") * nums.get(i);
														}
													}
													// The count is raised only after the check passes,
													// so a refused tap leaves the count and labels
													// unchanged.
													if(np < 0){
														CustomToast.show(CommonBuyActivity.this,R.drawable.toast_worning, "已经超过支付金额！");
														return;
													}
													nums.set(index, nums.get(index) + 1);
													((TextView) findViewById(R.id.need_pay)).setText(changeDouble(np)+"");
													((TextView) voucherItem.findViewById(R.id.num)).setText(nums.get(index) + "");
												}
											}
										});
										// 关联代金券减号按钮
										voucherItem.findViewById(R.id.jian_ll).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The count is lowered first, then the remainder is
												// recomputed from the updated counts, so no +1
												// adjustment is needed here.
												if (nums.get(index) > 0) {
													nums.set(index,nums.get(index) - 1);
													String payStr = payET.getText().toString();
													String str = userET.getText().toString();
													if (str == null || "".equals(str)) {
														str = "0";
													}
													double np = Double.parseDouble(payStr)- Double.parseDouble(str);
													for (int i = 0; i < voucherList.size(); i++) {
														np -= Double.parseDouble(voucherList.get(i).get("originalPrice")+ "") * nums.get(i);
													}
													((TextView) findViewById(R.id.need_pay)).setText(changeDouble(np)+"");
													((TextView) voucherItem.findViewById(R.id.num)).setText(nums.get(index)+ "");
												}
											}
										});
									}
								} else if (status == -1) {
									// Status −1 leads to a dialog whose confirm button clears the
									// saved personal data and finishes this screen, plus the
									// merchants and going screens when their instances exist.
									final AlertDialogUI builder = new AlertDialogUI(CommonBuyActivity.this);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton("确定",new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
											ClearPersonalData.clearPersonalData(CommonBuyActivity.this);
											CommonBuyActivity.commonBuyActivity.finish();
											if (MerchantsActivity.merchantsActivity != null) {
												MerchantsActivity.merchantsActivity.finish();
											}
											if (GoingActivity.goingActivity != null) {
												GoingActivity.goingActivity.finish();
											}
										}
									});
								} else {
									// 其他错误
									String errorInfo = (String) resultMap.get("message");
									// For any other status the server's "message" is logged and
									// toasted.
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(CommonBuyActivity.this, R.drawable.toast_error, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (commonBuyActivity != null) {
							// Shows the same dialog created before the request was sent.
							progress.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (commonBuyActivity != null) {
							progress.dismiss();
						}
					}
				});
	}

	/**
	 * 生成交易订单（客户确认消费）
	 */
	private void orderAction() {
		MyLog.v(TAG, "orderAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		// Normally reuses the dialog from getCredits. One is created only if getCredits returned
		// early with no network.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
		}
		// 输入参数
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("storeId", String.valueOf(storeId)); // 必选
		// The consumption is recorded for the full typed amount; deductions are reported later in
		// payAction.
		jsonObject.addProperty("amount", changeDouble(payMoney)+""); // 必选
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyLog.v(TAG, "params = " + jsonObject.toString());
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:80/mobile/api/v1/me/commonConsumptions", params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (commonBuyActivity != null) {
							progress.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								int status = (int) ((double) (Double) resultMap.get("status"));
								if (status == 1) {// 成功
									// The numeric ID arrives as a Double and is turned into an
									// integer string, e.g. 57.0 becomes "57".
									String consumptionID = String.valueOf((int)(double) (Double) resultMap.get("consumptionID"));
									String confirmationCode = resultMap.get("confirmationCode")+"";
									// Only a successful consumption continues the chain; the
									// confirmation code goes along as the pay record's
									// consumptionCode.
									payAction(consumptionID,confirmationCode);
								} else if (status == -1) {
									final AlertDialogUI builder = new AlertDialogUI(CommonBuyActivity.this);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton("确定",new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
											ClearPersonalData.clearPersonalData(CommonBuyActivity.this);
											CommonBuyActivity.commonBuyActivity.finish();
											if (MerchantsActivity.merchantsActivity != null) {
												MerchantsActivity.merchantsActivity.finish();
											}
											if (GoingActivity.goingActivity != null) {
												GoingActivity.goingActivity.finish();
											}
										}
									});
								} else {
									// 其他错误
									String errorInfo = (String) resultMap.get("message");
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(CommonBuyActivity.this, R.drawable.toast_error, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (commonBuyActivity != null) {
							progress.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (commonBuyActivity != null) {
							progress.dismiss();
						}
					}
				});
	}

	/**
	 * 完成对交易订单的支付
	 * @param confirmationCode
	 */
	private void payAction(String orderId,final String confirmationCode) {
		MyLog.v(TAG, "payAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(CommonBuyActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		// Saved for the success dialog and the cash screen, which run after this request has
		// finished.
		id = orderId;
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
		if (progress == null) {
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
		}
		JsonObject jsonObject = new JsonObject();
		// Added as a number, while the other fields are sent as strings.
		jsonObject.addProperty("sellerId", storeId); // 必选（店家）
		// The remainder after balance and vouchers, not the full amount sent in orderAction.
		jsonObject.addProperty("amount", needPay+""); // 必选
		jsonObject.addProperty("orderType", String.valueOf(8)); // 必选（订单付款）
		jsonObject.addProperty("orderId", orderId); // 必选
		jsonObject.addProperty("channel", String.valueOf(payModel)); // 必选 1：银联 2：微信 3：帐户余额
		// An empty credit field is sent as "0". Otherwise the parsed value is sent, so "5" becomes
		// "5.0".
		if (userET.getText().toString() == null || "".equals(userET.getText().toString())) {
			// 当前用户使用的保证金抵消的额度（可为null）
			jsonObject.addProperty("userCredit", String.valueOf(0));
		} else {
			jsonObject.addProperty("userCredit", String.valueOf(Double.parseDouble(userET.getText().toString())));
		}
		jsonObject.addProperty("consumptionCode", confirmationCode); // 必选
		// 代金券使用情况，格式：数量-面额，多项以逗号分隔
		String storeCouponParamListStr = "";
		if (voucherList != null) {
			// Builds "count-faceValue" pairs for vouchers with a non-zero count, comma-separated;
			// flag counts how many were written so far. Example: counts [2,0,1] and face values
			// [10,5,20] give "2-10.0,1-20.0".
			for (int i = 0, flag = 0; i < voucherList.size(); i++) {
				if (nums.get(i) > 0) {
					if (flag > 0) {
						storeCouponParamListStr += ",";
					}
					storeCouponParamListStr += nums.get(i) + "-";
					// Here the face value is cast straight to Double, unlike the text parsing used
					// elsewhere, so it must be numeric in the parsed JSON.
					storeCouponParamListStr += changeDouble((Double) voucherList.get(i).get("originalPrice"));
					flag++;
				}
			}
		}
		jsonObject.addProperty("storeCouponParamListStr", storeCouponParamListStr); // 非必选
		MyLog.v(TAG, jsonObject.toString());
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:80/mobile/api/v1/consumption/generate-pay-record", params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (commonBuyActivity != null) {
							progress.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								int status = (int) ((double) (Double) resultMap.get("status"));
								if (status == 1) {// 成功
									// paymentId is turned into an integer string the same way as
									// consumptionID.
									String paymentId = String.valueOf((int)(double) (Double) resultMap.get("paymentId"));
									String memberCanGetMoney = (String)resultMap.get("memberCanGetMoney");
									if (paymentId != null) {
										// The pay record exists on the server now, so the money
										// can be collected through the chosen channel.
										pay(confirmationCode,paymentId,memberCanGetMoney);
									}
								} else if (status == -1) {
									final AlertDialogUI builder = new AlertDialogUI(commonBuyActivity);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
											ClearPersonalData.clearPersonalData(commonBuyActivity);
											commonBuyActivity.finish();
											if (MerchantsActivity.merchantsActivity != null) {
												MerchantsActivity.merchantsActivity.finish();
											}
											if (GoingActivity.goingActivity != null) {
												GoingActivity.goingActivity.finish();
											}
										}
									});
								} else {
									// 其他错误
									String errorInfo = (String) resultMap.get("message");
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(CommonBuyActivity.this, R.drawable.toast_error, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (commonBuyActivity != null) {
							progress.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (commonBuyActivity != null) {
							progress.dismiss();
						}
					}
				});
	}

	private void pay(final String confirmationCode,final String paymentId , final String memberCanGetMoney) {
		// A fresh dialog replaces the field, so the SDK callbacks below dismiss this one.
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);
		progress.show();
		// The pay record ID, confirmation code, remainder and action "5" go to BeeCloud as
		// optional data with each request.
		mapOptional = new HashMap<String, String>();
		mapOptional.put("paymentid", paymentId+"");//帐单ID
		mapOptional.put("consumptioncode", confirmationCode);//确认码
		mapOptional.put("money", needPay+"");
		mapOptional.put("action", "5");
		// payModel is not changed in this method, so only one of the branches below runs.
		if (payModel == 0) {
			try {
				// The bill number for each request is a new random UUID with hyphens removed, and
				// the amount goes as the remainder text, e.g. "12.3".
				BCPay.getInstance(this).reqAliPaymentAsync("test", BCUtil.generateRandomUUID().replace("-", ""), "乐分享商户产品", "乐分享商户产品-"+confirmationCode, needPay+"", mapOptional, new BCCallback() {

					@Override
					public void done(final BCResult bcResult) {
						progress.dismiss();
						Log.i(TAG, "btnAliPay:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());

						// Takes the part of the SDK message before the first ";", drops everything
						// up to "{" and removes "}". A segment like key={X} yields X, which is
						// then matched against the four known codes.
						String[] strarray = bcResult.getMsgInfo().split(";");
						int symbolPos = strarray[0].indexOf("{");
						String subStr = strarray[0].substring(symbolPos + 1).replace("}", "");
						// A fresh message has what = 0. If no code matches, it is still sent and
						// the handler ignores it.
						Message msg = mHandler.obtainMessage();
						if(bcResult.isSuccess() && subStr.equals("9000"))
							msg.what = 4;
						if(bcResult.isSuccess() && subStr.equals("6001"))
							msg.what = 5;
						if(bcResult.isSuccess() && subStr.equals("4000"))
							msg.what = 6;
						if(bcResult.isSuccess() && subStr.equals("6002"))
							msg.what = 7;
						mHandler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				// Any exception thrown while starting the request is reported as payment failure
				// (code 6).
				System.out.println("Exception Message:" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}
		if (payModel == 1) {
			try {
				// UnionPay takes the amount in cents. Math.round(needPay*100) turns 12.3 into 1230
				// and absorbs binary rounding such as 1229.9999.
				BCPay.getInstance(this).reqUnionPaymentByAPKAsync("Android-UPPay", "乐分享商户产品-"+confirmationCode, BCUtil.generateRandomUUID().replace("-", ""), Math.round(needPay*100)+"", mapOptional, new BCCallback() {
					@Override
					public void done(final BCResult bcResult) {
						progress.dismiss();
						Log.i(TAG, "btnUPPay:" + bcResult.isSuccess() + "|"+ bcResult.getMsgInfo());
						// The callback message is parsed as an integer. Only the two plugin codes
						// are acted on here; the final outcome is read in onActivityResult.
						int ret = Integer.valueOf(bcResult.getMsgInfo());
						if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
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
				// Dismissed before the install check so the dialog does not stay up when the
				// "install WeChat" toast path is taken.
				progress.dismiss();
				boolean installed = BCPay.getInstance(this).isWXAppInstalled();
				if (installed) {
					// The amount is in cents, as with UnionPay.
					BCPay.getInstance(this).reqWXPaymentV3Async("乐分享商户产品-"+confirmationCode, Math.round(needPay*100)+"", BCUtil.generateRandomUUID().replace("-", ""), "BeeCloud-Android", mapOptional, new BCCallback() {
						@Override
						public void done(final BCResult bcResult) {
							progress.dismiss();
							Log.i(TAG,"reqWXPaymentAsync:" + bcResult.isSuccess() + "|"+ bcResult.getMsgInfo());

							final String result = bcResult.getMsgInfo();
							// Success text → code 4, cancel text on failure → code 5. The
							// "launching WeChat pay" text or any other success sends a code-0
							// message that is ignored; everything else → code 8 with a login hint.
							Message msg = mHandler.obtainMessage();
							if(bcResult.isSuccess() && result.equals("用户支付已成功"))
								msg.what = 4;
							else if(!bcResult.isSuccess() && result.equals("用户取消"))
								msg.what = 5;
							else if(result.equals("发起微信支付") || bcResult.isSuccess()){}
							else{
								msg.what = 8;
								msg.obj = "请检查微信是否正常登录";
							}
							mHandler.sendMessage(msg);
						}
					});
				} else {
					// Without the WeChat app no request is made, and the pay record already
					// created stays as is.
					CustomToast.show(commonBuyActivity, R.drawable.toast_worning, "请安装微信");
				}
			} catch (Exception e) {
				System.out.println("e.getMessage():" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}
		// Balance and vouchers already covered the whole amount in payAction, so the success
		// dialog opens directly.
		if (payModel == 3) {
			progress.dismiss();
			GoToOrderDetails();
		}
		// Cash is settled on the confirmation-code screen. Amounts, credit, code and consumption
		// ID are passed on, and this screen closes.
		if (payModel == 4) {
			progress.dismiss();
			Intent intent = new Intent(commonBuyActivity,ConfirmationCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("payMoney", payMoney+"");
			if (userET.getText().toString() == null|| "".equals(userET.getText().toString())) {
				// 当前用户使用的保证金抵消的额度（可为null）
				bundle.putString("useCrite", String.valueOf(0));
			} else {
				bundle.putString("useCrite", userET.getText().toString());
			}
			bundle.putString("needPay", needPay+"");
			bundle.putString("memberCanGetMoney", memberCanGetMoney);
			bundle.putString("confirmationCode", confirmationCode);
			bundle.putString("id", id);
			bundle.putBoolean("iscommon", true);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Shows the success dialog. Both buttons close this screen, and one first opens the order
	 * detail for the consumption ID saved by payAction.
	 */
	private void GoToOrderDetails(){
		CustomDialog.Builder builderConf = new CustomDialog.Builder(commonBuyActivity);
		builderConf.setMessage("支付成功！如需退款，请24小时之内与\n商家联系");
		builderConf.setPositiveButton("继续购买",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						commonBuyActivity.finish();
					}
				});
		builderConf.setNegativeButton("查看订单详情",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						Intent intent = new Intent(commonBuyActivity,MyCommonOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						intent.putExtras(bundle);
						startActivity(intent);
						commonBuyActivity.finish();
					}
				});
		// The button listeners dismiss through the customDialog field, so it must refer to this
		// dialog before it is shown.
		customDialog = builderConf.create();
		customDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		if (data == null) {
			return;
		}
		String str = "银联支付:";
		// The UnionPay plugin puts its outcome in the "pay_result" extra. Only "success" opens the
		// success dialog.
		String result = data.getExtras().getString("pay_result"); 
		if (result.equalsIgnoreCase("success")) {
			str = str+"支付成功！";
			GoToOrderDetails();
		} else if (result.equalsIgnoreCase("fail")) {
			str =str+"支付失败！";
		} else if (result.equalsIgnoreCase("cancel")) {
			str =str+"用户取消了支付";
		}
		// A toast follows for every result. A value matching none of the three cases shows only
		// the "银联支付:" prefix.
		CustomToast.show(commonBuyActivity, R.drawable.toast_worning, str);
	}

	/**
	 * Rounds to one decimal place: 7.26 is formatted as "7.3 " and parsed back to 7.3. The
	 * trailing space in the pattern is ignored by Double.parseDouble. Locale.US keeps the "."
	 * separator so the text parses under any locale.
	 */
	public double changeDouble(Double dou){
		NumberFormat nf = new DecimalFormat( "0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(Double.parseDouble(nf.format(dou)));
	}
}
