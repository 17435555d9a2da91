/*
 * Runs the screen for sending credit red packets. Two text watchers parse the packet count and the
 * credit per packet into int fields, then recompute the total and the remaining balance against
 * the balance string passed in the "account" extra. The share button checks the invite code,
 * count, credit and rules checkbox, in that order, and then opens a confirmation dialog.
 * Confirming posts a JSON request with the user token. A "1" status opens the share sheet with the
 * returned link, and a "-1" status offers to clear personal data. The static redPacketActivity
 * reference, set in onCreate and cleared in onDestroy, tells the async callbacks whether the
 * screen still exists.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cn.sharesdk.onekeyshare.OnekeyShare;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CreateInvitationCodeActivity;
import com.evlavex.android.zhanpianyi.config.CommonPublicityExpression;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.AlertDialogHongBao;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 *       发红包首页面Activity
 *
 */
public class RedPacketActivity extends BaseBackActivity {

	// 全局变量
	public static RedPacketActivity redPacketActivity = null;
	private Boolean isReduce = false;
	// 右边文字
	private TextView rightText;
	// 标题文字
	private TextView titleText;
	// 规则链接
	private TextView mRuleLink;
	// 微信分享按钮
	private Button share_to_wechat_btn;
	// 填写红包个数
	private EditText mTotalNumET;
	// 填写每个红包的积分数
	private EditText mEveryCreditET;
	// 填写红包提示语
	private EditText mTipET;
	// 余额不足的提示
	private TextView mErrorTip;
	// 当前积分余额
	private String mCurCreditBalance = "0";

	/**
	 * Shows the balance at first, then the remaining balance with a "元" suffix after each edit, or
	 * "0" when the total exceeds the balance.
	 */
	private TextView mMineCreditCount;
	// 规则选择框
	private CheckBox mRuleCB;
	// 总金额
	private TextView mAllCreditTV;

	/**
	 * Kept in a field so the invite-code dialog's own button listeners can dismiss it; it is
	 * assigned before any click can occur.
	 */
	private CustomDialog customDialog;
	private ProgressDialog progress;
	/**
	 * Kept so the success branch of the network callback can dismiss the confirmation dialog after
	 * sharing starts.
	 */
	private AlertDialogHongBao hongBao;
	// 填写红包个数
	private int totalNumValue = 0;
	// 填写每个红包的积分数
	private int everyCreditValue = 0;
	// 总红包积分
	private int all;
	// 用户token
	private String token;
	// 生成红包的链接
	private String redUrl;
	// 分享的文字
	private String shareContent;
	// 临时填写红包个数
	private String tempTotalNum;
	// 临时填写每个红包的积分数
	private String tempEveryCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The share SDK is initialised here so that the share sheet in showShare can be opened
		// later.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_red_packet);
		
		// This string is both displayed and later parsed as a number, so findView strips any "元"
		// unit from the stored copy.
		mCurCreditBalance = getIntent().getStringExtra("account");
				
		// The static reference serves as a Context for dialogs and callbacks, and its being
		// non-null is how callbacks know the screen is alive.
		redPacketActivity = this;
		// The token is read once and sent as the "token" header on the send request.
		token = CommonSettingProvider.MainSet.getToken(redPacketActivity);
		findView();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so that pending HTTP callbacks skip their UI work after the screen
		// is gone.
		redPacketActivity = null;
		super.onDestroy();
	}

	// 控件初始化方法
	private void findView() {
		// 标题左边
		findView(R.id.left_title_img).setOnClickListener(this);
		// 标题
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("乐分享红包");

		// 标题右边
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("我的红包");
		rightText.setOnClickListener(this);
		// 规则链接
		mRuleLink = (TextView) findView(R.id.rule_link);
		mRuleLink.setOnClickListener(this);
		// 微信分享按钮
		share_to_wechat_btn = (Button) findView(R.id.share_to_wechat_btn);
		// 微信分享按钮
		share_to_wechat_btn.setOnClickListener(this);
		// 输入填写红包个数
		mTotalNumET = (EditText) findView(R.id.totalnum_input);
		// 输入填写每个红包的积分数
		mEveryCreditET = (EditText) findView(R.id.everyCredit_input);
		// 当前积分余额
		mMineCreditCount = (TextView) findView(R.id.current_mine_all_credit_count);
		// 输入填写红包提示语
		mTipET = (EditText) findView(R.id.tip_input);
		// 余额不足的提示
		mErrorTip = (TextView) findView(R.id.error_tip);
		// 规则选择框
		mRuleCB = (CheckBox) findView(R.id.rule_checkbox);
		// 红包总金额
		mAllCreditTV = (TextView) findView(R.id.all_credit);
		// 显示当前积分余额
		mMineCreditCount.setText(mCurCreditBalance);
		// Only the stored copy is stripped, not the label. For example, "12.5元" becomes "12.5",
		// which new Double(...) in ensureAddCreditShow and calauteBalance can parse.
		if (mCurCreditBalance.contains("元")) {
			mCurCreditBalance = mCurCreditBalance.replace("元", "");
		}
		// The watchers are attached only after every view field has been found, because they touch
		// several of them.
		initUIAction();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 左边返回
		case R.id.left_title_img:
			finish();
			break;
		// 我的红包记录
		case R.id.right_title_text:
			loadNext(RedPacketInfoActivity.class);
			break;

		// 使用规则页面
		case R.id.rule_link:
			String url = "http://www.sharefun.example/hongbao/hongbao.html";
			Intent i = new Intent();
			i.putExtra("url", url);
			i.setClass(this, SimpleWebViewActivity.class);
			startActivity(i);
			break;
		// 微信分享
		case R.id.share_to_wechat_btn:
			// Each failed check shows a toast and breaks, so the confirmation dialog appears only
			// when every check passes; an empty invite code shows its own dialog instead.
			if (checkInviteCode(0)) {
				// Zero covers an empty field, unparseable text and a typed "0", because the
				// watcher maps all three to 0.
				if (totalNumValue == 0) {
					CustomToast.show(this, R.drawable.toast_right, "请填写红包个数");
					break;
				}
				if (everyCreditValue == 0) {
					CustomToast.show(this, R.drawable.toast_right, "请填写每个红包的积分数");
					break;
				}
				String tip = mTipET.getText().toString();
				// 获取默认提示语句
				if (TextUtils.isEmpty(tip)) {
					tip = "恭喜发财，一起来玩乐分享吧!";
				}
				boolean isCheck = mRuleCB.isChecked();
				if (!isCheck) {
					CustomToast.show(this, R.drawable.toast_right, "您还未同意红包使用规则");
					break;
				}
				// 分享到微信的提示语句
				shareContent = tip;
				showConfirmSendDialog(tip);
			}
			break;
		default:
			break;
		}
	}

	// 判断是否填写可以邀请码
	private boolean checkInviteCode(final int index) {
		// An empty stored invite code triggers the prompt. The index is forwarded under "index" to
		// the invite-code creation screen.
		if (CommonSettingProvider.PersonalInfo.getInviteCode(redPacketActivity)
				.equals("")) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					redPacketActivity);
			builder.setMessage("发红包可以邀请更多的好友帮您赚钱" + "\n" + "首先得有一个邀请码");
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(redPacketActivity,
									CreateInvitationCodeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", index);
							intent.putExtras(bundle);
							startActivity(intent);
							customDialog.dismiss();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
						}
					});
			customDialog = builder.create();
			customDialog.show();
			return false;
		}
		return true;

	}

	// 弹出确定发送按钮框
	public void showConfirmSendDialog(final String tip) {
		hongBao = new AlertDialogHongBao(this);

		hongBao.setCancelImg(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						hongBao.dismiss();
					}
				});

		hongBao.setShareImg(new View.OnClickListener() {// 确定

					@Override
					public void onClick(View v) {
						// The count and credit are read from the fields when confirm is tapped and
						// sent as decimal strings; the tip is used only for sharing.
						sendRedEnvelope(totalNumValue + "", everyCreditValue
								+ "", tip);
					}
				});

		hongBao.setenvelopesNum(tempTotalNum + "个红包");
		// Multiplying as long avoids int overflow; for example, 100000 × 30000 = 3000000000, which
		// is beyond the int maximum.
		hongBao.setenvelopesIntegral(((long) totalNumValue * everyCreditValue) + "");
	}

	// 重置所有的
	public void resetAllInfo() {
		totalNumValue = 0;
		everyCreditValue = 0;
		mMineCreditCount.setText("");
		// setText on the count field fires its watcher, which recomputes the totals and can
		// overwrite the balance label that was emptied just above.
		mTotalNumET.setText("");
		ensureAddCreditShow();
	}

	/**
	 * 发送红包方法
	 * 
	 * @param totalNum
	 *            红包个数
	 * @param everyCredit
	 *            每个红包积分数
	 * @param tip
	 *            红包提示语
	 * */
	public void sendRedEnvelope(String totalNum, String everyCredit,
			final String tip) {
		MyLog.v(TAG, "doWithdrawCredit()");

		// Without a network the method returns before any dialog or request is created.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			return;
		}

		// 显示一个Waiting框，等待提示信息
		progress = ProgressDialog.show(this, null,
				this.getString(R.string.waiting));
		// The dialog can be cancelled, but cancelling does not stop the request; onStart shows it
		// again if the screen is alive.
		progress.setCancelable(true);

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token", token);

		JsonObject jsonObject = new JsonObject();
		// Both values are added as JSON strings, not numbers, because the String overload of
		// addProperty is used.
		jsonObject.addProperty("totalNum", totalNum);
		jsonObject.addProperty("everyCredit", everyCredit);
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					MyConfig.CHARSET_UTF8));
			MyLog.v(TAG, "setBodyEntity = " + jsonObject.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://203.0.113.10:80/mobile/api/v1/member/send-red-envelope";
		MyLog.v(TAG, "url = " + url);

		// The POST is asynchronous, so every callback re-checks redPacketActivity before touching
		// views.
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (redPacketActivity != null) {
							progress.dismiss();
							// If the map is null, only the progress dialog is dismissed and no
							// message is shown.
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							
							if (resultMap != null) {
								String error;
								
								// The status may arrive as a String or as a Double. A Double is
								// truncated to an int before comparison, so 1.0 becomes "1" and
								// -1.0 becomes "-1".
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
								}
								MyLog.v(TAG, "error = "+error);
								// 发送成功
								if (error.equals("1")) {
									CustomToast.show(RedPacketActivity.this,
											R.drawable.toast_right,
											resultMap.get("message").toString());
									// 获取生成红包链接
									redUrl = resultMap.get("url").toString();
									// 调用分享方法
									showShare(redUrl, tip);
									hongBao.dismiss();
								} else if(error.equals("-1")) {
									//需要账号被重置
									final AlertDialogUI builder = new AlertDialogUI(redPacketActivity);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton("确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData.clearPersonalData(redPacketActivity);
													redPacketActivity.finish();
													if (WealthCenterActivity.wealthCenterActivity != null) {
														WealthCenterActivity.wealthCenterActivity.finish();
													}
												}
											});
								} else {
									// Any other status shows the server's "message" value as the
									// error text.
									String errorInfo = (String) resultMap
											.get("message");
									CustomToast.show(redPacketActivity,
											R.drawable.toast_right, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						// isFinishing is also checked so the dialog is not shown on a screen that
						// is closing.
						if (redPacketActivity != null && !isFinishing()) {
							progress.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);

						// A network failure toasts a hint and dismisses the progress dialog; the
						// confirmation dialog stays open for a retry.
						if (redPacketActivity != null) {
							CustomToast.show(RedPacketActivity.this,
									R.drawable.toast_worning, getResources()
											.getString(R.string.please_check_network));
							progress.dismiss();
						}
					}
				});
	}

	// 绑定监听控件事件
	protected void initUIAction() {
		// Both watchers follow the same path: parse the text into an int field, then call
		// ensureAddCreditShow and then calauteBalance.
		mTotalNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入的红包个数

				tempTotalNum = s.toString();
				if (TextUtils.isEmpty(tempTotalNum)) {
					totalNumValue = 0;
				} else {
					try {
						// Non-numeric text, or a value beyond the int range such as "3000000000",
						// throws and falls back to 0.
						totalNumValue = new Integer(tempTotalNum);
					} catch (Exception e) {
						e.printStackTrace();
						totalNumValue = 0;
					}
				}
				ensureAddCreditShow();
				calauteBalance();
			}
		});

		mEveryCreditET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入的每个红包的积分数

				tempEveryCredit = s.toString();
				if (TextUtils.isEmpty(tempEveryCredit)) {
					everyCreditValue = 0;
				} else {
					try {
						// The parse rules match the count field: empty or unparseable text yields
						// 0.
						everyCreditValue = Integer.valueOf(tempEveryCredit);
					} catch (Exception e) {
						e.printStackTrace();
						everyCreditValue = 0;
					}
				}

				ensureAddCreditShow();
				calauteBalance();
			}
		});
	}

	/**
	 * 显示 选择金额后的流水
	 */
	public void ensureAddCreditShow() {
		// The field all is clamped while the label shows the true total. For example, 50000 ×
		// 50000 = 2500000000 sets all to 2147483647 but displays "￥2500000000元".
		long total = (long) totalNumValue * everyCreditValue;
		all = (int) Math.min(total, Integer.MAX_VALUE);
		mAllCreditTV.setText("￥" + total + "元");
		try {
			// If the balance string cannot be parsed, the exception is caught and the error tip
			// keeps its current state.
			double mineAllCredit = new Double(mCurCreditBalance);
			if (mineAllCredit < total) {
				mErrorTip.setVisibility(View.VISIBLE);
				mMineCreditCount.setText("0");
			} else {
				mErrorTip.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void calauteBalance() {
		// This local all shadows the field and is never clamped, so the comparison uses the full
		// product.
		long all = ((long) totalNumValue * everyCreditValue);
		try {
			double mineAllCredit = new Double(mCurCreditBalance);
			if (mineAllCredit < all) {
				mErrorTip.setVisibility(View.VISIBLE);
			} else {
				mErrorTip.setVisibility(View.GONE);
				// For example, a balance of 100.5 with 3 packets of 20 leaves 40.5, shown as
				// "40.5元".
				double mLeft = mineAllCredit - all;
				String mLeftString = dataChange(mLeft + "");
				mMineCreditCount.setText(mLeftString + "元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理精度
	 */
	public String dataChange(String balance) {
		// Formats with the default locale's NumberFormat, at most three fraction digits and no
		// grouping. For example, 40.123456 becomes "40.123" and 12345.6 stays "12345.6".
		Double d = new Double(balance);
		NumberFormat nf = NumberFormat.getInstance();
		DecimalFormat df = (DecimalFormat) nf;
		df.setMaximumFractionDigits(3);
		df.setGroupingUsed(false);
		LogUtils.i("d:=" + d);
		LogUtils.i("d:(format)=" + df.format(d));
		return df.format(d);
	}

	/**
	 * 分享功能
	 * 
	 * @param shareUrl
	 *            红包链接
	 * @param tip
	 *            红包提示语
	 */
	private void showShare(final String shareUrl, String tip) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl(shareUrl);

		// Logged-out users share a generic promotional text; logged-in users share the tip
		// followed by the download link.
		if (!CommonSettingProvider.MainSet.getIsLogin(redPacketActivity)) {
			// 未登录时使用默认宣传语
			oks.setTitle(CommonPublicityExpression.getCheckIn(""));
			oks.setText(CommonPublicityExpression.getCheckIn(""));
		} else {
			// 已登录时使用红包提示语和链接
			oks.setTitle(tip+"快来抢注领取红包！立即下载" + shareUrl);
			oks.setText(tip+"快来抢注领取红包！立即下载" + shareUrl);
		}
		oks.setImageUrl("http://www.sharefun.example/hongbao_share.png");
		oks.setUrl(shareUrl);
		oks.setComment("一起乐分享");
		oks.setSite("乐分享");
		oks.setSiteUrl(shareUrl);

		// All three share callbacks are empty, so the share result, cancellation or error has no
		// effect on this screen.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {

			}
		});
		// The share sheet uses this activity as its context.
		oks.show(this);
	}
}
