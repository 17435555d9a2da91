/*
 * Lets a user enter a whole-number amount, pick one of three payment channels and top up an
 * account. The confirm button checks the text. payAction then posts the amount and channel code to
 * the server to create a recharge record. On status 1, pay hands the returned record id and the
 * amount to the BeeCloud SDK for the chosen channel. SDK callbacks report outcomes by sending what
 * codes 3 to 8 to mHandler, which shows a dialog or toast. The int payModel links the selected
 * row, the server request and the SDK branch, and the HTTP callbacks check the static
 * rechargeActivity before touching the UI.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseBackActivity {
	// 插件未安装
	public static final int PLUGIN_NOT_INSTALLED = -1;
	// 插件需升级
	public static final int PLUGIN_NEED_UPGRADE = 2;
	// 插件安装,并可以启动
	public static final int PLUGIN_VALID = 0;
	/**
	 * Points at the live page: set in onCreate and cleared in onDestroy, so a null value tells the
	 * HTTP callbacks the page is gone; it is also the context for most toasts.
	 */
	public static RechargeActivity rechargeActivity = null;
	private LinearLayout zhifubaoLL;
	private LinearLayout weixinLL;
	private LinearLayout yinlianLL;
	private LinearLayout checkRechargeLL;
	private Button confirmBT;
	// 充值输入金额
	private EditText rechargeEt;
	// 标题栏
	private TextView titleText;
	private TextView rightText;
	/**
	 * Created on the first payAction call and reused afterwards; dismissed by the SDK callbacks,
	 * by a network failure or by an error status.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rechargeActivity = this;
		setContentView(R.layout.activity_recharge);
		findView();
		// Starts on Alipay; codes are 0 Alipay, 1 UnionPay, 2 WeChat, used both as payType in the
		// request and to choose the SDK branch in pay.
		payModel = 0;

		// Built in onCreate on the main thread, so messages sent from SDK callbacks are handled on
		// the UI thread; returning true consumes every message, and a what outside 3 to 8 changes
		// nothing on screen.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 银联支付控件未安装或需升级
				if (msg.what == 3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
					builder.setTitle("提示");
					builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
					// The negative button, labelled "确定", starts the plugin install; the positive
					// one, labelled "取消", only closes the dialog.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(RechargeActivity.this);
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else
				// 充值成功
						if (msg.what == 4) {
					CustomToast.show(rechargeActivity, R.drawable.toast_right, "充值成功");
				} else
				// 用户中途取消
						if (msg.what == 5) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "用户中途取消");
				} else
				// 充值失败
						if (msg.what == 6) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "充值失败");
				} else
				// 网络连接出错
						if (msg.what == 7) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "网络连接出错");
				} else
				// 微信支付发起失败
						if (msg.what == 8 && msg.obj != null) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, (String) msg.obj);
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		rechargeActivity = null;
		super.onDestroy();
	}

	/**
	 * Binds the views and routes every click to onClick; both the title text "充值记录" and the
	 * check-recharge row open the history page.
	 */
	private void findView() {
		// 处理标题栏
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("充值");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("充值记录");

		rechargeEt = (EditText) findView(R.id.recharge_et);
		zhifubaoLL = (LinearLayout) findView(R.id.recharge_pay_zhifubao_ll);
		weixinLL = (LinearLayout) findView(R.id.recharge_pay_weixin_ll);
		yinlianLL = (LinearLayout) findView(R.id.recharge_pay_yinlian_ll);
		checkRechargeLL = (LinearLayout) findView(R.id.recharge_check_recharge_ll);
		confirmBT = (Button) findView(R.id.recharge_confirm_recharge_bt);

		zhifubaoLL.setOnClickListener(this);
		weixinLL.setOnClickListener(this);
		yinlianLL.setOnClickListener(this);
		checkRechargeLL.setOnClickListener(this);
		confirmBT.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_title_img:
				finish();
				break;
			case R.id.right_title_text:
				loadNext(RechargeHistoryActivity.class);
				break;
			case R.id.recharge_pay_zhifubao_ll:
				// setPayType only swaps the indicator images, so payModel must be set beside it to
				// keep the screen and the request in agreement.
				setPayType(PayType.zhifubao);
				payModel = 0;
				break;
			case R.id.recharge_pay_weixin_ll:
				setPayType(PayType.weixin);
				payModel = 2;
				break;
			case R.id.recharge_pay_yinlian_ll:
				setPayType(PayType.yinlian);
				payModel = 1;
				break;
			case R.id.recharge_check_recharge_ll:
				loadNext(RechargeHistoryActivity.class);
				CustomToast.show(this, R.drawable.toast_right, "查看充值记录");
				break;
			case R.id.recharge_confirm_recharge_bt:
				// Leading zeros are stripped first, so "0050" becomes "50" and "000" becomes empty
				// and is caught by the next check; "12.5" or "0.5" fail isDigitsOnly because of
				// the dot, so only whole numbers reach payAction.
				String cost = rechargeEt.getText().toString().replaceFirst("^0*", ""); // 使用正则表达式，删除当金额伊始是0的字符
				// 判断金额是否为空
				if (TextUtils.isEmpty(cost)) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "金额不能为空");
				}
				// 判断金额是不是全为数字，无符号、空格、负号等
				else if (!TextUtils.isDigitsOnly(cost)) {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "金额应为数字");
				}
				// 判断金额是否大于零
				else {
					try {
						if (Double.parseDouble(cost) <= 0) {
							CustomToast.show(rechargeActivity, R.drawable.toast_worning, "金额应该大于等于0");
							// break leaves the switch, so payAction is not called for this input.
							break;
						}
					} catch (Exception e) {
						CustomToast.show(rechargeActivity, R.drawable.toast_worning, "数据异常");
						break;
					}
					payAction(cost);
				}
				break;
		}
	}

	/**
	 * 支付的动作
	 */
	private void payAction(final String cost) {
		// Needs a live network, otherwise it only toasts. The body is JSON with both values as
		// strings; for cost "50" on Alipay it is {"money":"50","payType":"0"}, sent with the
		// stored token as a header.
		MyLog.v(TAG, "payAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(RechargeActivity.this)) {
			CustomToast.show(RechargeActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			if (progress == null) {
				progress = ProgressDialog.show(RechargeActivity.this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}

			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(RechargeActivity.this));
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("money", cost);
			jsonObject.addProperty("payType", String.valueOf(payModel));
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			XutilsHttpClient.getInstance(RechargeActivity.this).send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:80/mobile/api/v1/member/recharging/recharging", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (rechargeActivity != null) {
						// Numbers in the map are cast as Double and truncated to int, so a status
						// of 1.0 counts as 1 and a cashRechargingId of 12.0 becomes "12".
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							if ((int) ((double) (Double) resultMap.get("status")) == 1) {
								String cashRechargingId = String.valueOf((int) ((double) (Double) resultMap.get("cashRechargingId")));
								if (cashRechargingId != null) {
									pay(cashRechargingId, cost);
								}
							} else if ((int) ((double) (Double) resultMap.get("status")) == -1) {
								// Status -1 builds a dialog whose button clears the stored
								// personal data and closes this page and, if open, the wealth
								// center page.
								AlertDialogUI builder = new AlertDialogUI(RechargeActivity.rechargeActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								//clear personal data
								builder.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(RechargeActivity.rechargeActivity);
										rechargeActivity.finish();
										if (WealthCenterActivity.wealthCenterActivity != null) {
											WealthCenterActivity.wealthCenterActivity.finish();
										}
									}
								});
							} else {
								String errorInfo = (String) resultMap.get("message");
								MyLog.v(TAG, "errorInfo = " + errorInfo);
								CustomToast.show(RechargeActivity.this, R.drawable.toast_error, errorInfo);
								progress.dismiss();
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					// The isFinishing check keeps a dialog from being shown on a window that is
					// closing.
					if (rechargeActivity != null && !RechargeActivity.this.isFinishing()) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (rechargeActivity != null) {
						progress.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Rebuilt on each pay call; passes the server record id, the amount and action "7" to BeeCloud
	 * as optional data with the bill.
	 */
	Map<String, String> mapOptional = new HashMap<String, String>();

	private void pay(String paymentId, String cost) {
		mapOptional = new HashMap<String, String>();
		mapOptional.put("paymentid", new StringBuilder(String.valueOf(paymentId)).toString());
		mapOptional.put("consumptioncode", "");
		mapOptional.put("money", cost);
		mapOptional.put("action", "7");
		// 支付宝
		if (payModel == 0) {
			try {
				// The Alipay amount is the cost string unchanged, while the UnionPay and WeChat
				// branches send cost times 100, so "50" goes out as "5000" there.
				BCPay.getInstance(this).reqAliPaymentAsync("test", BCUtil.generateRandomUUID().replace("-", ""), "乐分享用户充值", "乐分享用户充值", cost, mapOptional, new BCCallback() {
					@Override
					public void done(BCResult bcResult) {
						Log.i(TAG, "btnAliPay:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());
						progress.dismiss();
						// The code keeps the text before the first ';', then everything after the
						// first '{', with every '}' removed; a message starting "x={9000};" yields
						// "9000".
						String[] strarray = bcResult.getMsgInfo().split(";");
						int symbolPos = strarray[0].indexOf("{");
						String aliResult = strarray[0].substring(symbolPos + 1).replace("}", "");
						Message msg = mHandler.obtainMessage();
						// 支付宝业务返回码
						if (bcResult.isSuccess() && aliResult.equals("9000")) {
							msg.what = 4;
						}
						if (bcResult.isSuccess() && aliResult.equals("6001")) {
							msg.what = 5;
						}
						if (bcResult.isSuccess() && aliResult.equals("4000")) {
							msg.what = 6;
						}
						if (bcResult.isSuccess() && aliResult.equals("6002")) {
							msg.what = 7;
						}
						mHandler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				System.out.println("Exception Message:" + e.getMessage());
			}
		}

		// 银联
		if (payModel == 1) {
			try {
				// Integer.parseInt works here because the confirm check lets through digits only.
				BCPay.getInstance(this).reqUnionPaymentByAPKAsync("Android-UPPay", "乐分享用户充值", BCUtil.generateRandomUUID().replace("-", ""), String.valueOf(Integer.parseInt(cost) * 100), mapOptional, new BCCallback() {
					@Override
					public void done(BCResult bcResult) {
						Log.i(TAG, "btnUPPay:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());
						progress.dismiss();

						// msgInfo is read as an int; -1 or 2 sends what 3 for the install dialog,
						// and any other value sends nothing from here.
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
			}
		}
		// 微信
		if (payModel == 2) {
			try {
				// WeChat needs its app installed; otherwise only a toast is shown and no bill is
				// requested.
				boolean isInstalled = BCPay.getInstance(this).isWXAppInstalled();
				if (isInstalled) {
					BCPay.getInstance(this).reqWXPaymentV3Async("乐分享用户充值", String.valueOf(Integer.parseInt(cost) * 100), BCUtil.generateRandomUUID().replace("-", ""), "BeeCloud-Android", mapOptional, new BCCallback() {
						@Override
						public void done(BCResult bcResult) {

							Log.i(TAG, "reqWXPaymentAsync:" + bcResult.isSuccess() + "|" + bcResult.getMsgInfo());
							progress.dismiss();
							String result = bcResult.getMsgInfo();
							Message msg = mHandler.obtainMessage();

							// Success and cancel are matched on exact text; any other failure
							// except the launch message sends what 8 with a login hint, and a
							// success with other text sends what 0, which shows nothing.
							if (bcResult.isSuccess() && result.equals("用户支付已成功")) {
								msg.what = 4;
							} else if (!bcResult.isSuccess() && result.equals("用户取消")) {
								msg.what = 5;
							} else if (!result.equals("发起微信支付") && !bcResult.isSuccess()) {
								msg.what = 8;
								msg.obj = "请检查微信是否正常登录";
							}
							// 通过mHandler对界面进行操作
							mHandler.sendMessage(msg);
						}
					});
				} else {
					CustomToast.show(rechargeActivity, R.drawable.toast_worning, "请安装微信");
				}
			} catch (Exception e) {
				System.out.println("e.getMessage():" + e.getMessage());
			}
		}
	}

	/**
	 * Assigned in onCreate, so pay and its callbacks rely on onCreate having run.
	 */
	private Handler mHandler;

	/**
	 * 支付渠道:支付宝、微信、银联
	 */
	public enum PayType {
		zhifubao, weixin, yinlian
	}

	/**
	 * Channel code 0, 1 or 2, set by the row clicks and read by payAction and pay.
	 */
	private int payModel;

	/**
	 * 银联支付结果的回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data shows nothing. pay_result is compared ignoring case, and an unknown value
		// shows only the "银联充值:" prefix.
		if (data != null) {
			String msg = "银联充值:";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg += "充值成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg += "充值失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg += "用户取消了充值";
			}
			CustomToast.show(rechargeActivity, R.drawable.toast_worning, msg);
		}
	}

	/**
	 * 设置支付方式
	 */
	private void setPayType(PayType type) {
		// The views selected, selected1 and selected2 mark Alipay, WeChat and UnionPay, and each
		// case gives the seclected image to exactly one of them.
		switch (type) {
			case zhifubao:
				findViewById(R.id.selected).setBackgroundResource(R.drawable.seclected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
				break;
			case weixin:
				findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.seclected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.unselected);
				break;
			case yinlian:
				findViewById(R.id.selected).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected1).setBackgroundResource(R.drawable.unselected);
				findViewById(R.id.selected2).setBackgroundResource(R.drawable.seclected);
				break;
		}
	}
}
