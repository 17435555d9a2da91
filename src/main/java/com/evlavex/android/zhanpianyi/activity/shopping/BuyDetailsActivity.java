/*
 * Runs the checkout for a single goods item: it reads the item, store and price data from the
 * launching Intent, loads the default delivery address and the credit balance, and lets the user
 * choose a payment mode and optionally offset the price with credits. Pressing pay posts the
 * order, or re-posts an existing order number, and hands the returned order and payment ids to the
 * BeeCloud SDK for Alipay, UnionPay or WeChat. SDK callbacks and the UnionPay activity result are
 * turned into handler codes that show either a success dialog leading to order details or a retry
 * dialog. The HTTP callbacks share one lazily created progress dialog and use the static self
 * reference as a liveness check.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unionpay.UPPayAssistEx;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.AddresssActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.ShopingOrderDetailActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 购买界面
 */
public class BuyDetailsActivity extends BaseBackActivity {
	/**
	 * Status values compared with the integer parsed from the UnionPay callback message; -1 or 2
	 * makes the handler offer to install the plugin.
	 */
	public static final int PLUGIN_VALID                    = 0;
	public static final int PLUGIN_NOT_INSTALLED            = -1;
	public static final int PLUGIN_NEED_UPGRADE             = 2;
	private static final String TAG = BuyDetailsActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; every HTTP callback checks it before touching
	 * views, and the dialogs are built against it.
	 */
	public static BuyDetailsActivity buyDetailsActivity = null;
	public BitmapUtils bitmapUtils;
	/**
	 * Created lazily by whichever request or pay call runs first, then reused by all later ones,
	 * which only show and dismiss it.
	 */
	private ProgressDialog progress;
	private String goodsIcon;//商品图片Url
	private String goodsName;//商品名
	private String goodsId;//商品Id
	private String deliveryFee;//运费
	private double goodsCurrentPrice;//商品单价
	private int buyNum;//购买件数
	private double totalPrice;//总价格
	private String sellerId;//店铺ID
	private String storeNo; //店铺编号
	/**
	 * A non-empty value routes pay_now to the failed-payment endpoint instead of creating a new
	 * order; it comes from the Intent or from the first order response.
	 */
	private String orderNo = "";
	private String storeName = ""; //商户名
	private String storeLogo = "";//店铺logo
	/**
	 * Must be non-empty before pay_now will send anything; filled from the default-address request
	 * or the address chooser result.
	 */
	private String receiveAddressId;//收货地址
	private String paymentId;
	/**
	 * Credits to spend, parsed from the input field only when pay_now is pressed and sent as a
	 * float.
	 */
	private double integral;
	public boolean reloadAddress;
	/**
	 * Held as text and parsed for each comparison; starting at "0" means any positive credit input
	 * is rejected until the balance request succeeds.
	 */
	private String creditBalance;
	/**
	 * Recomputed at pay_now as orderPrice minus integral; it supplies the order "amount" and every
	 * SDK amount.
	 */
	private double needPrice;//实际支付金额
	private double orderPrice;//订单金额
	// 支付方式 0支付宝 1银联 2微信 3余额
	private int payModel;
	/**
	 * Button listeners dismiss through this field rather than the DialogInterface they receive, so
	 * it must point at the dialog currently shown.
	 */
	private CustomDialog customDialog;
	/**
	 * Replaced with a fresh map on each pay() call before being passed to the SDK.
	 */
	Map<String, String> mapOptional = new HashMap<String, String>();
	/**
	 * Built in initPay on the main thread so SDK callbacks can post result codes back to the UI.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.activity_buy_details);
		buyDetailsActivity = this;
		bitmapUtils = new BitmapUtils(this);
		// Must run before any payment path, since every SDK callback and exception handler sends
		// through mHandler.
		initPay();
		payModel = 0;
		creditBalance = "0";
		reloadAddress=false;
		Intent intent = getIntent();
		// Without an Intent there is no item data, so the screen closes without loading anything.
		if (intent == null) {
			finish();
		} else {
			// The guide overlay stays visible until it is tapped once; that tap stores the flag
			// checked here.
			if(CommonSettingProvider.PersonalInfo.getBooleanKey(this, "main_lead_7", false)){
				findViewById(R.id.lead_buy_lin).setVisibility(View.GONE);
			}else{
				findViewById(R.id.lead_buy_lin).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.lead_buy_lin).setOnClickListener(this);
			orderNo=intent.getStringExtra("orderNo");
			storeName=intent.getStringExtra("storeName");
			storeLogo=intent.getStringExtra("storeLogo");
			// Missing extras default to 0, which would show zero quantity and prices.
			buyNum = intent.getIntExtra("buynum", 0);
			totalPrice = intent.getDoubleExtra("total_price", 0);
			goodsCurrentPrice = intent.getDoubleExtra("goodsCurrentPrice", 0);
			deliveryFee = intent.getStringExtra("deliveryFee");
			goodsIcon = intent.getStringExtra("goodsIcon");
			goodsName = intent.getStringExtra("goodsName");
			goodsId = intent.getStringExtra("goodsId");
			storeNo = intent.getStringExtra("storeNo");
			sellerId = intent.getStringExtra("sellerId");
			// Both amounts start at the full total; needPrice changes only at pay time, orderPrice
			// never does.
			needPrice = totalPrice;
			orderPrice = totalPrice;
			((TextView) findViewById(R.id.num)).setText("共"+buyNum+"件");
			((TextView) findViewById(R.id.info)).setText(goodsName);
			bitmapUtils.display(findViewById(R.id.image), goodsIcon);
			((TextView) findViewById(R.id.cost)).setText("￥"+changeDouble(goodsCurrentPrice*buyNum));
			((TextView) findViewById(R.id.transfer_cost)).setText(deliveryFee);
			((TextView) findViewById(R.id.total_cost)).setText("￥"+changeDouble(orderPrice));
			((TextView) findViewById(R.id.need_pay)).setText("￥"+changeDouble(needPrice));
			((TextView) findViewById(R.id.pay_total_cost)).setText("￥"+changeDouble(orderPrice));
			//店铺名和logo
			BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
			bitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_face));
			bitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_face));
			bitmapUtils.display(findViewById(R.id.head), storeLogo,bitmapDisplayConfig);
			((TextView)findViewById(R.id.name)).setText(storeName);

			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.pay_now).setOnClickListener(this);
			findViewById(R.id.aplin_ll).setOnClickListener(this);
			findViewById(R.id.weixin_ll).setOnClickListener(this);
			findViewById(R.id.union_ll).setOnClickListener(this);
			findViewById(R.id.has_no_receiver_info).setOnClickListener(this);
			findViewById(R.id.has_receiver_info).setOnClickListener(this);
			//监听输入的积分
			((EditText)findViewById(R.id.input_integral)).addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					// Reads the field itself rather than the Editable argument; both hold the same
					// text at this point.
					String integralText=((EditText)findViewById(R.id.input_integral)).getText().toString();
					//判断是否为空
					if( (integralText!=null) && !"".equals(integralText) ){
						// Over-balance input is trimmed by one character: with a balance of 10,
						// typing "15" becomes "1", and that setText re-enters this watcher, where
						// "1" passes.
						if(Double.parseDouble(integralText) > Double.parseDouble(creditBalance)){
							CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "您帐号积分不足！");
							if(integralText.length()>1){
								((EditText)findViewById(R.id.input_integral)).setText(integralText.substring(0,integralText.length()-1));
							}else{
								((EditText)findViewById(R.id.input_integral)).setText("");
							}
							
						}else if (orderPrice < Double.parseDouble(integralText)) {
							CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "不能大于支付金额！");
							if (integralText.length() > 1) {
								((EditText) findViewById(R.id.input_integral)).setText(integralText.substring(0,integralText.length()-1));
							} else {
								((EditText) findViewById(R.id.input_integral)).setText("");
							}
						}else{
							((TextView)findViewById(R.id.need_pay)).setText("￥"+changeDouble(orderPrice-Double.parseDouble(integralText)));
						}
					}else{
						// Clearing the field restores the full order amount.
						needPrice = orderPrice;
						((TextView)findViewById(R.id.need_pay)).setText("￥"+changeDouble(needPrice));
					}
				}
			});
			// Both requests run in parallel; the first one creates the shared progress dialog and
			// the second reuses it.
			getDefreceiveAddress();
			getIntegral();
		}
	}

	/**
	 * 初始化支付结果处理
	 */
	private void initPay() {
		// Result codes: 3 plugin install prompt, 4 success, 5 cancel, 6 failure with retry, 7
		// network error, 8 WeChat error text in msg.obj.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 3:银联控件需安装 4:支付成功 5:用户取消 6:支付失败 7:网络出错 8:微信支付失败，其余不处理
				if(msg.what == 3){
					AlertDialog.Builder builder = new AlertDialog.Builder(BuyDetailsActivity.this);
					builder.setTitle("提示");
					builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
					// The button passed as negative installs the UnionPay plugin; the one passed
					// as positive only closes the prompt.
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(BuyDetailsActivity.this);
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if (msg.what == 4) {
					CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "支付成功");
					// 跳转至订单详情
					GoToOrderDetails();
				}else if(msg.what == 5){
					CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "用户中途取消");
				}else if(msg.what == 6){
					CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "订单支付失败");
					// After the failure toast, FailedpayAgain offers to re-send the same order
					// number.
					FailedpayAgain();
				}else if(msg.what == 7){
					CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, "网络连接出错");
				}else if(msg.what == 8){
					CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_worning, (String) msg.obj);
				}
				// Every message is consumed, including code 0, which no branch handles and so has
				// no effect.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Only clears the flag; nothing is reloaded here.
		if(reloadAddress){
			reloadAddress=false;
		}
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference makes callbacks that arrive after destruction skip all
		// view work.
		buyDetailsActivity=null;
		if(bitmapUtils != null){
			bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back://返回键
				finish();
				break;
			case R.id.has_receiver_info :
			// Both address panels open the chooser; request code 999 is what onActivityResult
			// matches to read the picked address.
			case R.id.has_no_receiver_info://选择地址
				Intent intent = new Intent();
				intent.setClass(this, AddresssActivity.class);
				intent.putExtra("choice_address",true);
				startActivityForResult(intent, 999);
				break;
			case R.id.aplin_ll://支付宝支付
				// Each payment row sets payModel and highlights one indicator: selected for Alipay
				// (0), selected1 for WeChat (2), selected2 for UnionPay (1).
				payModel = 0;
				findViewById(R.id.selected).setBackgroundResource(R.drawable.seclected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
				break;
			case R.id.weixin_ll://微信支付
				payModel = 2;
				findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.seclected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
				break;
			case R.id.union_ll://银联支付
				payModel = 1;
				findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.seclected);
				break;
			case R.id.pay_now://立即支付
				String integralStr=((EditText) findViewById(R.id.input_integral)).getText().toString();
				// An empty field counts as spending no credits.
				if( (integralStr!=null) &&!"".equals(integralStr) ){
					integral=Double.parseDouble(integralStr);
				}else{
					integral=0;
				}
				// Compares against the loaded balance text; before the balance arrives it is "0",
				// so any credits block payment.
				if(integral > Double.parseDouble(creditBalance)){
					CustomToast.show(this, R.drawable.toast_worning, "您帐号余额不足！");
					return;
				}
				// An address is required; without one nothing is sent.
				if (receiveAddressId == null || "".equals(receiveAddressId)) {
					CustomToast.show(this, R.drawable.toast_worning, "请填写收件地址！");
					return;
				}
				//实际支付金额若为0，会有一个alertDialog
				needPrice = orderPrice - integral;

				// Only an amount of exactly zero takes the all-balance route through payModel 3.
				if (needPrice == 0) {
					//alert dialog
					CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
					builderConf.setTitle("支付提示");
					builderConf.setMessage("你确认全部使用账户余额支付");
					builderConf.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							customDialog.dismiss();
							payModel = 3;
							// The same routing as below: an existing order number is re-sent,
							// otherwise a new order is created.
							if(orderNo!=null && !orderNo.equals("")){
								productFailedPayOrder();
							}else{
								productPayOrder();
							}
						}
					});
					builderConf.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							customDialog.dismiss();
						}
					});
					customDialog = builderConf.create();
					customDialog.show();
					// Leaves the switch so the direct order calls below are skipped; the dialog
					// buttons make that call instead.
					break;
				}
				// A known order number means this order was created before, so the failed-payment
				// endpoint is used.
				if(orderNo!=null && !orderNo.equals("")){
					productFailedPayOrder();
				}else{
					productPayOrder();
				}
				break;
			case R.id.lead_buy_lin:
				CommonSettingProvider.PersonalInfo.putBooleanKey(this, "main_lead_7", true);
				findViewById(R.id.lead_buy_lin).setVisibility(View.GONE);
				break;
		}
		// Reached for every click except the two early returns in the pay_now case.
		super.onClick(v);
	}
	/**
	 * 获取默认接收人地址
	 */
	private void getDefreceiveAddress() {
		MyLog.v(TAG, "getDefreceiveAddress()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			String url = "http://203.0.113.10:80/mobile/api/v1/maddress/defReceiveAddress?memberId=%s";
			// The member id fills the single %s placeholder in the query string.
			url = String.format(url, CommonSettingProvider.MainSet.getMemberId(this));
			MyLog.v(TAG, "url = " + url);
			// ProgressDialog.show already displays it; onStart shows it again for later requests
			// that find it already created.
			if (progress == null) {
				progress = ProgressDialog.show(this, null,getString(R.string.waiting));
				progress.setCancelable(true);
			}
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						// The response can arrive after the screen is destroyed; the null check
						// skips view access then.
						if (buyDetailsActivity != null) {
							//进度条消失
							progress.dismiss();
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								// Numbers come out of the parsed map as Double, hence the cast
								// before comparing; 1 means success for this endpoint.
								if ((int) ((Double) resultMap.get("resultCode")).doubleValue() == 1) {
									List<Map<String, Object>> datas = (List<Map<String, Object>>) resultMap.get("data");
									// An empty list shows the "add address" panel; otherwise the
									// first entry is used as the default.
									if(datas.size()==0){
										//添加收件地址
										findViewById(R.id.has_no_receiver_info).setVisibility(View.VISIBLE);
										findViewById(R.id.has_receiver_info).setVisibility(View.GONE);
									}else{
										//设置收件地址
										findViewById(R.id.has_no_receiver_info).setVisibility(View.GONE);
										findViewById(R.id.has_receiver_info).setVisibility(View.VISIBLE);
										receiveAddressId = (String) datas.get(0).get("addressId");
										((TextView) findViewById(R.id.receiver)).setText("收件人："+ datas.get(0).get("contactsName"));
										((TextView) findViewById(R.id.telephone)).setText("电话："+ datas.get(0).get("contactsPhone"));
										((TextView) findViewById(R.id.address)).setText("收件地址："+ datas.get(0).get("fullAddress")+datas.get(0).get("address"));
									}
								} else { // 错误信息
									// This endpoint reports errors under resultMsg, while the
									// credit and order endpoints use message.
									String errorInfo = (String) resultMap.get("resultMsg");
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_error, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (buyDetailsActivity != null) {
							progress.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (buyDetailsActivity != null) {
							progress.dismiss();
						}
					}
				});
		}
	}
	
	/**
	 * 获取积分
	 */
	private void getIntegral() {
		MyLog.v(TAG, "getIntegral()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			// JSON content type and the stored login token go in the headers of every
			// authenticated request here.
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			MyLog.v(TAG, "url = http://203.0.113.10:80/mobile/api/v1/credits/balance");
			if (progress == null) {
				progress = ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:80/mobile/api/v1/credits/logs", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (buyDetailsActivity != null) {
								//进度条消失
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									// Status 1 stores the balance; -1 builds a dialog whose
									// confirm clears personal data and closes this screen and the
									// two shopping screens if open.
									if ((int) ((Double) resultMap.get("status")).doubleValue() == 1) {
										// Kept as text so the watcher and pay_now can parse it
										// again for each comparison.
										creditBalance = resultMap.get("balance")+"";
										// Shown with exactly three decimals, e.g. a balance of
										// 12.5 displays as "12.500".
										DecimalFormat df = new DecimalFormat("0.000");
										Double balance=new Double(creditBalance);
										((TextView)findViewById(R.id.integral)).setText(df.format(balance));
									} else if( (int) ((Double) resultMap.get("status")).doubleValue() == -1){
										AlertDialogUI builder = new AlertDialogUI(buyDetailsActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(buyDetailsActivity);
												buyDetailsActivity.finish();
												if(ShoppingDetailsActivity.shoppingDetailsActivity != null){
													ShoppingDetailsActivity.shoppingDetailsActivity.finish();
												}
												if(ShoppingListActivity.shoppingListActivity != null){
													ShoppingListActivity.shoppingListActivity.finish();
												}
											}
										});
									} else { // 错误信息
										String errorInfo = (String) resultMap.get("message");
										MyLog.v(TAG, "errorInfo = " + errorInfo);
										CustomToast.show(BuyDetailsActivity.this, R.drawable.toast_error, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (buyDetailsActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (buyDetailsActivity != null) {
								progress.dismiss();
							}
						}
					});
		}
	}



	/**
	 * 创建订单
	 */
	private void productPayOrder() {
		MyLog.v(TAG, "productPayOrder()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("sellerId", sellerId);
			// Money fields go through changeDouble, rounding to two decimals, while credits and
			// delivery fee are sent as floats.
			jsonObject.addProperty("integral", (float)integral);
			jsonObject.addProperty("orderPrice",changeDouble(orderPrice));
			jsonObject.addProperty("deliveryFee",Float.parseFloat(deliveryFee));
			jsonObject.addProperty("goodsPrice",changeDouble(goodsCurrentPrice));
			jsonObject.addProperty("num", buyNum);
			jsonObject.addProperty("receiveAddressId", receiveAddressId);
			jsonObject.addProperty("storeNo", storeNo);
			jsonObject.addProperty("goodsNo", goodsId);
			jsonObject.addProperty("leaveMessage", ((EditText)findViewById(R.id.messages)).getText().toString());// 给卖家留言
			// Also carries 3 when the all-balance dialog set it.
			jsonObject.addProperty("paymentMode", payModel); // 0:支付宝 1:银联 2 微信
			jsonObject.addProperty("amount", changeDouble(needPrice)); // 实付金额
			// The JSON is sent as a UTF-8 string body; an encoding failure is only printed.
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyLog.v(TAG, "params = " + jsonObject.toString());
			MyLog.v(TAG, "url = http://203.0.113.10:80/mobile/api/v1/microstore/comfirmOrderPayment");
			if (progress == null) {
				progress = ProgressDialog.show(this, null,getString(R.string.waiting));
				progress.setCancelable(true);
			}
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:80/mobile/api/v1/microstore/comfirmOrderPayment", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (buyDetailsActivity != null) {
								//进度条消失
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo
										.result);
								if (resultMap != null) {
									// Only a success status that includes a paymentId continues to
									// payment; a success without one just ends with the dialog
									// dismissed.
									if ((int) ((Double) resultMap.get("status")).doubleValue() == 1) {
										if(resultMap.get("paymentId")!=null){
											// The id arrives as a Double and is cut to an integer
											// string, e.g. 1234.0 becomes "1234".
											paymentId = ((int)((Double)(resultMap.get("paymentId"))).doubleValue())+"";
											// Storing the returned order number makes any later
											// pay_now or retry go through the failed-payment
											// endpoint.
											orderNo =  (String) resultMap.get("orderNo");
											pay(orderNo,paymentId);
										}
									} else if( (int) ((Double) resultMap.get("status")).doubleValue() == -1){
										AlertDialogUI builder = new AlertDialogUI(buyDetailsActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(buyDetailsActivity);
												buyDetailsActivity.finish();
												if(ShoppingDetailsActivity.shoppingDetailsActivity != null){
													ShoppingDetailsActivity.shoppingDetailsActivity.finish();
												}
												if(ShoppingListActivity.shoppingListActivity != null){
													ShoppingListActivity.shoppingListActivity.finish();
												}
											}
										});
									} else { 
										// 错误信息
										String errorInfo = (String) resultMap.get("message");
										MyLog.v(TAG, "errorInfo = "+ errorInfo);
										CustomToast.show(BuyDetailsActivity.this,R.drawable.toast_error, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (buyDetailsActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (buyDetailsActivity != null) {
								//进度条消失
								progress.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * 付款失败重新支付
	 */
	private void productFailedPayOrder() {
		MyLog.v(TAG, "productFailedPayOrder()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("sellerId", sellerId);
			// The same body as a new order plus the existing order number, so the order is paid
			// again rather than created again.
			jsonObject.addProperty("orderNo", orderNo);
			jsonObject.addProperty("integral", (float)integral);
			jsonObject.addProperty("orderPrice",changeDouble(orderPrice));
			jsonObject.addProperty("deliveryFee",Float.parseFloat(deliveryFee));
			jsonObject.addProperty("goodsPrice",changeDouble(goodsCurrentPrice));
			jsonObject.addProperty("num", buyNum);
			jsonObject.addProperty("receiveAddressId", receiveAddressId);
			jsonObject.addProperty("storeNo", storeNo);
			jsonObject.addProperty("goodsNo", goodsId);
			jsonObject.addProperty("leaveMessage", ((EditText)findViewById(R.id.messages)).getText().toString());// 给卖家留言
			jsonObject.addProperty("paymentMode", payModel); // 0:支付宝 1:银联 2 微信
			jsonObject.addProperty("amount", changeDouble(needPrice)); // 实付金额

			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MyLog.v(TAG, "params = " + jsonObject.toString());
			MyLog.v(TAG, "url = http://203.0.113.10:80/mobile/api/v1/microstore/failedToPayComfirmOrderPayment");
			if (progress == null) {
				progress = ProgressDialog.show(this, null,getString(R.string.waiting));
				progress.setCancelable(true);
			}
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:80/mobile/api/v1/microstore/failedToPayComfirmOrderPayment", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (buyDetailsActivity != null) {
								//进度条消失
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo
										.result);
								if (resultMap != null) {
									if ((int) ((Double) resultMap.get("status")).doubleValue() == 1) {
										if(resultMap.get("paymentId")!=null){
											// Parsed as in productPayOrder; the returned order
											// number replaces the stored one before paying.
											paymentId = ((int)((Double)(resultMap.get("paymentId"))).doubleValue())+"";
											orderNo =  (String) resultMap.get("orderNo");
											pay(orderNo,paymentId);
										}
									}  else if( (int) ((Double) resultMap.get("status")).doubleValue() == -1){
										AlertDialogUI builder = new AlertDialogUI(buyDetailsActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(buyDetailsActivity);
												buyDetailsActivity.finish();
												if(ShoppingDetailsActivity.shoppingDetailsActivity != null){
													ShoppingDetailsActivity.shoppingDetailsActivity.finish();
												}
												if(ShoppingListActivity.shoppingListActivity != null){
													ShoppingListActivity.shoppingListActivity.finish();
												}
											}
										});
									} else { 
										// 错误信息
										String errorInfo = (String) resultMap.get("message");
										MyLog.v(TAG, "errorInfo = "+ errorInfo);
										CustomToast.show(BuyDetailsActivity.this,R.drawable.toast_error, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (buyDetailsActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (buyDetailsActivity != null) {
								//进度条消失
								progress.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 调用sdk中提供的方法进行支付
	 * @param confirmationCode 订单号
	 * @param paymentId 支付流水ID
	 */
	private void pay(final String confirmationCode,String paymentId){
		// The order callback has already dismissed the shared dialog, so it is shown again while
		// the SDK works.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
		}
		progress.show();
		//调用支付接口
		//可选参数，商户可以为订单选择性添加相关属性
		mapOptional = new HashMap<String, String>();
		// paymentId is already a String, so String.valueOf changes nothing here.
		mapOptional.put("paymentid", String.valueOf(paymentId));  //商户可以把支付流水信息以参数的形式存在服务器
		mapOptional.put("consumptioncode", confirmationCode);  //商户可以把订单信息以参数的形式存在服务器
		// The amount is the rounded double as text, e.g. 30.0 becomes "30.0".
		mapOptional.put("money", String.valueOf(changeDouble(needPrice)));  //商户可以把订单信息以参数的形式存在服务器
		mapOptional.put("action", "3");  //商户可以把订单信息以参数的形式存在服务器
		//调用支付宝
		if (payModel == 0) {
			try {
				// Alipay takes the amount in yuan as decimal text, with a bill number made from a
				// random UUID with its dashes removed.
				BCPay.getInstance(this).reqAliPaymentAsync( "test",
						BCUtil.generateRandomUUID().replace("-", ""),
						"优品汇商户产品",
						"优品汇商户产品-" + confirmationCode,
						String.valueOf(changeDouble(needPrice)), mapOptional,
						new BCCallback() {
							@Override
							public void done(BCResult bcResult) {
								Log.i(TAG, "btnAliPay:" + bcResult.isSuccess()+"|"+bcResult.getMsgInfo());
								BuyDetailsActivity.this.progress.dismiss();
								// 取出第一段中"{"之后的结果码
								String[] resut = bcResult.getMsgInfo().split(";");
								int i1 = resut[0].indexOf("{");
								String miStr = resut[0].substring(i1+1).replace("}", "");
								Message msg = mHandler.obtainMessage(); 
								// The checks map result codes to handler codes; a failed call or
								// an unlisted code leaves what at 0, which the handler ignores.
								if(bcResult.isSuccess() && miStr.equals("9000")){
									msg.what = 4;
								}
								if(bcResult.isSuccess() && miStr.equals("6001")){
									// 用户中途取消 
									msg.what = 5;
								}
								if(bcResult.isSuccess() && miStr.equals("4000")){
									// 订单支付失败
									msg.what = 6;
								}
								if(bcResult.isSuccess() && miStr.equals("6002")){
									// 网络连接出错 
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
		//调用银联支付
		if (payModel == 1) {
			try {
				// UnionPay and WeChat take the amount in fen; rounding instead of truncating keeps
				// products such as 0.29*100, which is 28.999999999999996 as a double, from losing
				// a fen.
				BCPay.getInstance(this).reqUnionPaymentByAPKAsync("Android-UPPay",
						confirmationCode+"",
						BCUtil.generateRandomUUID().replace("-", ""),
						(int) Math.round(needPrice*100) + "", mapOptional, new BCCallback() {
							@Override
							public void done(BCResult bcResult) {
								Log.i(TAG, "btnUPPay:" + bcResult.isSuccess()+"|"+bcResult.getMsgInfo());
								BuyDetailsActivity.this.progress.dismiss();
								// The callback text is read as a plugin status; only -1 or 2
								// trigger the install prompt, and the payment outcome is read in
								// onActivityResult from its pay_result extra.
								int ret = Integer.valueOf(bcResult.getMsgInfo());
								if(ret==PLUGIN_NOT_INSTALLED || ret==PLUGIN_NEED_UPGRADE){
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
		//调用微信支付
		if (payModel == 2) {
			try {
				// WeChat must be installed; otherwise the dialog is dismissed and a toast asks for
				// it.
				if(BCPay.getInstance(this).isWXAppInstalled()){
					BCPay.getInstance(this).reqWXPaymentV3Async( "优品汇商户产品" + "-" + confirmationCode,
							(int) Math.round(needPrice*100) + "",
							BCUtil.generateRandomUUID().replace("-", ""),
							"BeeCloud-Android", mapOptional, new BCCallback() {
								@Override
								public void done(BCResult bcResult) {
									Log.i(TAG, "reqWXPaymentAsync:" + bcResult.isSuccess() + "|"
											+ bcResult.getMsgInfo());
									progress.dismiss();
									String result = bcResult.getMsgInfo();
									Message msg =  mHandler.obtainMessage(); 
									// Success with the success text maps to 4 and a failure with
									// the cancel text to 5; any other failure except the launch
									// notice maps to 8 with a login hint.
									if (bcResult.isSuccess() && result.equals("用户支付已成功") ){
										msg.what=4;
									}else if (! bcResult.isSuccess() && result.equals("用户取消") ){
										msg.what=5;
									}else if ((! result.equals("发起微信支付")) &&!bcResult.isSuccess() ){
										msg.what=8;
										msg.obj  = "请检查微信是否正常登录";
									}
									mHandler.sendMessage(msg);  
								}
							});
				}else{
					progress.dismiss();
					CustomToast.show(buyDetailsActivity, R.drawable.toast_worning, "请安装微信");
				}
			} catch (Exception e) {
				System.out.println("e.getMessage():" + e.getMessage());
				progress.dismiss();
				mHandler.sendEmptyMessage(6);
			}
		}
		// 调用余额支付
		if (payModel == 3) {
			progress.dismiss();
			GoToOrderDetails();
		}

	}

	/**
	 * 付款成功跳转至订单详情页
	 */
	private void GoToOrderDetails(){
		//alert dialog
		CustomDialog.Builder builderConf = new CustomDialog.Builder(buyDetailsActivity);
		// "继续购买" closes this screen and the item details screen; "查看订单详情" opens the order detail
		// screen for the stored order number.
		builderConf.setMessage("支付成功！如需退款，请24小时之内与\n商家联系");
		builderConf.setPositiveButton("继续购买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				customDialog.dismiss();
				buyDetailsActivity.finish();
				if(ShoppingDetailsActivity.shoppingDetailsActivity != null){
					ShoppingDetailsActivity.shoppingDetailsActivity.finish();
				}
			}
		});
		builderConf.setNegativeButton("查看订单详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				customDialog.dismiss();
				Intent intent = new Intent(buyDetailsActivity, ShopingOrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The order number here comes from the Intent or from the last order response.
				bundle.putString("orderNo", orderNo);
				intent.putExtras(bundle);
				startActivity(intent);
				buyDetailsActivity.finish();
			}
		});
		customDialog = builderConf.create();
		customDialog.show();
	}
	
	//输入收件地址后按确定
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A null result, e.g. when the chooser is left without picking, is ignored.
		if (data != null) {
			// 999 is the address chooser started from the address panels.
			if (requestCode == 999) {
				String contactsName = data.getStringExtra("contactsName");
				String contactsPhone = data.getStringExtra("contactsPhone");
				String fullAddress = data.getStringExtra("fullAddress");
				String addressId = data.getStringExtra("addressId");
				// An empty id triggers a fresh default-address request; the labels below are still
				// set from the returned extras.
				receiveAddressId = addressId;
				if(receiveAddressId!=null && !receiveAddressId.equals("")) {
					findViewById(R.id.has_no_receiver_info).setVisibility(View.GONE);
					findViewById(R.id.has_receiver_info).setVisibility(View.VISIBLE);
				}else{
					getDefreceiveAddress();
				}
				
				((TextView)findViewById(R.id.receiver)).setText("收件人："+contactsName);
				((TextView)findViewById(R.id.telephone)).setText("电话："+contactsPhone);
				((TextView)findViewById(R.id.address)).setText("收件地址："+fullAddress);
			} else {
				/**
				 * 支付完成后Intent数据返回处理
				 */
				String msg = "银联支付:";
				/*
				 * 支付控件返回字符串:success、fail、cancel
				 * 分别代表支付成功，支付失败，支付取消
				 */
				String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					msg += "支付成功！";
					//跳转到付款详情界面
					GoToOrderDetails();
				} else if (str.equalsIgnoreCase("fail")) {
					msg += "支付失败！";
					// A failed UnionPay result opens the same retry dialog as handler code 6.
					FailedpayAgain();
				} else if (str.equalsIgnoreCase("cancel")) {
					msg += "用户取消了支付";
				} 
				// The toast shows the prefix plus the outcome, or the prefix alone for an
				// unrecognised value.
				CustomToast.show(buyDetailsActivity, R.drawable.toast_worning, msg);
			}
		}
	}
	
	/**
	 * 支付失败后的操作
	 */
	private void FailedpayAgain() {
		// alert dialog
		CustomDialog.Builder builderConf = new CustomDialog.Builder(buyDetailsActivity);
		// Retrying calls productFailedPayOrder, which re-sends the stored order number and the
		// current payment mode.
		builderConf.setMessage("您刚提交了一个订单，支付失败请重新\n支付,您使用的余额将被锁定，我们将\n在24小时内返还到您的账号");
		builderConf.setPositiveButton("重新支付",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				customDialog.dismiss();
				productFailedPayOrder();
			}
		});
		builderConf.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				customDialog.dismiss();
			}
		});
		customDialog = builderConf.create();
		customDialog.show();
	}

	/**
	 * Rounds to two decimals by formatting with DecimalFormat's default half-even rounding and
	 * parsing back: 12.3456 gives "12.35" and then 12.35, while 37.5 gives "37.50" and then 37.5.
	 */
	public  double changeDouble(Double price){
		// US symbols keep "." as the decimal separator, so Double.parseDouble can read the
		// formatted text whatever the device locale.
		NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(Double.parseDouble(nf.format(price)));
	}
}
