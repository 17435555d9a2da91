/*
 * Runs the withdrawal screen, where a logged-in user sends part of their credit balance to a bound
 * bank card. On every create and resume it fetches the user's bank card with the stored token and
 * fills in the card panel or a no-card prompt. The withdraw button checks the card, the local
 * balance, the amount and the password in that order before posting the withdrawal. Both network
 * responses share one status rule: "1" is success, "-1" clears personal data and closes the
 * account screens, and any other value shows a toast. The getMoneyActivity field doubles as a
 * liveness flag that the asynchronous callbacks check before touching views.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MybankCardActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 提现
 */
public class GetMoneyActivity extends BaseBackActivity {

	private TextView titleText = null;

	private TextView getMoneyInfo = null;

	/**
	 * Self-reference set in onCreate and nulled in onDestroy; the HTTP callbacks test it for null
	 * so responses that arrive after destruction never touch the views.
	 */
	private GetMoneyActivity getMoneyActivity;

	private Button mWithdrawBut;

	private EditText mCreditCountEdit;

	private EditText mPswEdit;

	/**
	 * Login token read once in onCreate and sent as the "token" header on both the card lookup and
	 * the withdrawal request.
	 */
	private String token;

	private CustomDialog customDialog;

	private TextView bankCardNameView;

	private TextView bankCardNumView;

	private TextView bankCardPhonevView;

	private ImageView bankImg;

	/**
	 * Card fields from the last successful lookup; it stays null while no lookup has succeeded or
	 * the server reported no card, and withdrawCredit treats null as "go bind a card".
	 */
	private Map<String, Object> bankCardMap = null;

	private boolean mIsFirstOpen;

	private TextView noBankCard;

	/**
	 * Shows the stored credit balance; withdrawCredit parses this text rather than a number field,
	 * so the check follows whatever the view currently displays.
	 */
	private TextView getBalanceView;

	private LinearLayout bankCardInfo;

	private LinearLayout bankCardinfoDetial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_getmoney);

		// Must be assigned before the token lookup and findView, which both pass this field as the
		// Context.
		getMoneyActivity = this;
		token = CommonSettingProvider.MainSet.getToken(getMoneyActivity);

		// Set here but not read anywhere in this class.
		mIsFirstOpen = true;

		findView();

		initData(token);

		initAction();
	}

	@Override
	protected void onDestroy() {
		// Clearing the reference makes any pending onSuccess callback skip all view updates.
		getMoneyActivity = null;

		super.onDestroy();
	}

	/**
	 * Fetches the user's bound bank card with a GET and, on success, shows either the masked card
	 * details or the no-card prompt. Runs from onCreate and again from onResume.
	 */
	private void initData(String token) {
		MyLog.v(TAG, "GETCREDIT()");

		// Without a network it only shows a toast; no request is queued or retried later.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast
					.show(getMoneyActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/bank-card";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							// Skipped once the activity is destroyed, because getMoneyActivity is
							// then null.
							if (getMoneyActivity != null) {

								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {

									String error;
									// The status comes from a string "error" field when there is
									// one, otherwise from a numeric "status" field cast to Double
									// and truncated, so a status of 1.0 becomes "1" and -1.0
									// becomes "-1".
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}

									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// A present "bankCard" object is kept for the withdraw
										// checks; an absent one leaves bankCardMap null, which
										// selects the no-card branch below.
										bankCardMap = (Map<String, Object>) resultMap.get("bankCard");
										if (bankCardMap != null) {
											noBankCard.setVisibility(View.GONE);
											bankCardinfoDetial.setVisibility(View.VISIBLE);
											bankCardNameView.setText(bankCardMap.get("bankName").toString());
											// Only the last four digits are shown; see
											// refreshInfoPanel.
											bankCardNumView.setText(refreshInfoPanel(bankCardMap.get("bankNumber").toString()));
											// The id is parsed through Double because JSON numbers
											// may arrive as decimals, so "3.0" becomes 3 before
											// the icon lookup.
											int bankID = (int) Double.parseDouble(bankCardMap.get("bankID").toString());
											chooseBankimg(bankID);

										} else {
											// 没有银行卡
											noBankCard.setVisibility(View.VISIBLE);
											bankCardinfoDetial.setVisibility(View.GONE);
											// The tap handler is attached only when no card
											// exists; it opens the card-binding screen and shows a
											// toast asking the user to bind a card first.
											bankCardInfo.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Bundle bundle = new Bundle();
													Intent intent = new Intent(getMoneyActivity,
															MybankCardActivity.class);
													startActivity(intent);
													CustomToast
															.show(getMoneyActivity, R.drawable.toast_worning, "您还没有绑定银行卡，请绑定再提现");
												}
											});
										}
									} else if (error.equals("-1")) {
										// Status "-1" builds a dialog whose confirm button clears
										// stored personal data and finishes this screen plus the
										// account and wealth-centre screens if their static
										// references are still set.
										final AlertDialogUI builder = new AlertDialogUI(getMoneyActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {

											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(getMoneyActivity);
												getMoneyActivity.finish();

												if (null != MyAccountActivity.myAccountActivity) {
													MyAccountActivity.myAccountActivity.finish();
												}
												if (null != WealthCenterActivity.wealthCenterActivity) {
													WealthCenterActivity.wealthCenterActivity.finish();
												}
											}
										});

									} else {
										// For any other status the server's "errno" text is shown,
										// or a generic card-lookup failure message when errno is
										// empty.
										String errno = (String) resultMap.get("errno");
										CustomToast.show(getMoneyActivity, R.drawable.toast_worning,
												StringUtils.isEmpty(errno) ? "获取银行卡信息失败" : errno);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (getMoneyActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getMoneyActivity == null) {
							}
						}
					});
		}

	}

	private void initAction() {
		mWithdrawBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				withdrawCredit();
			}
		});
	}

	/**
	 * Validates in a fixed order and stops at the first failure: no card or an empty card number
	 * opens the binding screen; a missing or non-positive displayed balance, a missing or
	 * non-positive amount, or a password outside 6 to 20 characters shows a toast. Only when every
	 * check passes is doWithdrawCredit called.
	 */
	private void withdrawCredit() {
		if (bankCardMap == null) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getMoneyActivity, MybankCardActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String credit = bankCardMap.get("bankNumber").toString().trim();
			String creditCount = mCreditCountEdit.getText().toString().trim();
			String psw = mPswEdit.getText().toString();

			if (StringUtils.isEmpty(credit)) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(getMoneyActivity, MybankCardActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (StringUtils.isEmpty(getBalanceView.getText().toString()) || Float.parseFloat(getBalanceView.getText().toString()) <= 0) {
				CustomToast.show(getMoneyActivity, R.drawable.toast_worning, "当前积分不足,无法提现");
			} else if (StringUtils.isEmpty(creditCount) || Float.parseFloat(creditCount) <= 0) {
				CustomToast.show(getMoneyActivity, R.drawable.toast_worning, "请输入正确的提现数额");
			} else if (psw.length() < 6 || psw.length() > 20) {
				CustomToast.show(getMoneyActivity, R.drawable.toast_worning, "密码长度应在6到20位之间");
			} else {
				doWithdrawCredit(creditCount, psw);
			}
		}
	}

	/**
	 * Posts the amount and password as a UTF-8 JSON body and, on success, clears both inputs and
	 * shows a confirmation dialog that ends the screen with the new balance.
	 */
	private void doWithdrawCredit(String creditCount, String psw) {
		MyLog.v(TAG, "doWithdrawCredit()");

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);

			final JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("credits", creditCount);
			jsonObject.addProperty("password", psw);
			try {
				// If UTF-8 encoding failed, the body would stay unset and the request would still
				// be sent.
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
				// 不记录密码
				MyLog.v(TAG, "setBodyEntity, credits = " + creditCount);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.1:80/mobile/api/v1/credits/withdraw";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (getMoneyActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {

									String error;
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}

									MyLog.v(TAG, "error = " + error);
									
									if (error.equals("1")) {
										// The new balance comes from the response's "balance"
										// field and is captured as final for the dialog button.
										final String balance = resultMap.get("balance").toString();
										
										// Both inputs are cleared before the dialog appears, so a
										// second tap on withdraw must re-enter the amount and
										// password.
										mCreditCountEdit.setText("");
										mPswEdit.setText("");
										CustomDialog.Builder builder = new CustomDialog.Builder(getMoneyActivity);
										builder.setMessage("你的提现信息已经提交到后台，请等待后台确认！");
										builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Passes result code 5 and a CreditBalance entry
												// holding the server's balance to finishForResult
												// when the user confirms.
												finishForResult(5, new String[][] { { "CreditBalance", balance } });
											}
										});
										customDialog = builder.create();
										customDialog.show();

										
									} else if (error.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(getMoneyActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {

											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(getMoneyActivity);
												getMoneyActivity.finish();

												if (null != MyAccountActivity.myAccountActivity) {
													MyAccountActivity.myAccountActivity.finish();
												}
												if (null != WealthCenterActivity.wealthCenterActivity) {
													WealthCenterActivity.wealthCenterActivity.finish();
												}
											}
										});

									} else {
										// The failure text comes from "error.message" when "error"
										// is an object, otherwise from the top-level "message"
										// field.
										Object errorObj = resultMap.get("error");
										String errorInfo = errorObj instanceof Map ? String.valueOf(((Map<String, Object>) errorObj).get("message"))
												: (String) resultMap.get("message");
										CustomToast.show(getMoneyActivity, R.drawable.toast_worning, errorInfo);
									}

								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (getMoneyActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getMoneyActivity == null) {
							}
						}
					});
		}

	}

	/**
	 * Sets the bank logo from the server's numeric bank id; ids 1 to 26 other than 20 have a
	 * drawable, and any other id leaves the image unchanged.
	 */
	private void chooseBankimg(int bankid) {
		switch (bankid) {
			case 1:
				bankImg.setImageResource(R.drawable.zhongguobank_icon);
				break;
			case 2:
				bankImg.setImageResource(R.drawable.zhongguojianshe_icon);
				break;
			case 3:
				bankImg.setImageResource(R.drawable.zhongguonongyebank_icon);
				break;
			case 4:
				bankImg.setImageResource(R.drawable.zhongguogongshangbank_icon);
				break;
			case 5:
				bankImg.setImageResource(R.drawable.jiaotongbank_icon);
				break;
			case 6:
				bankImg.setImageResource(R.drawable.zhongguozhaoshangbank_icon);
				break;
			case 7:
				bankImg.setImageResource(R.drawable.zhongguomingshengbank_icon);
				break;
			case 8:
				bankImg.setImageResource(R.drawable.huaxiabank_icon);
				break;
			case 9:
				bankImg.setImageResource(R.drawable.shanghaipufabank_icon);
				break;
			case 10:
				bankImg.setImageResource(R.drawable.jiangsubank_icon);
				break;
			case 11:
				bankImg.setImageResource(R.drawable.bank_icon_11);
				break;
			case 12:
				bankImg.setImageResource(R.drawable.bank_icon_12);
				break;
			case 13:
				bankImg.setImageResource(R.drawable.bank_icon_13);
				break;
			case 14:
				bankImg.setImageResource(R.drawable.bank_icon_14);
				break;
			case 15:
				bankImg.setImageResource(R.drawable.bank_icon_15);
				break;
			case 16:
				bankImg.setImageResource(R.drawable.bank_icon_16);
				break;
			case 17:
				bankImg.setImageResource(R.drawable.bank_icon_17);
				break;
			case 18:
				bankImg.setImageResource(R.drawable.bank_icon_18);
				break;
			case 19:
				bankImg.setImageResource(R.drawable.bank_icon_19);
				break;
			case 21:
				bankImg.setImageResource(R.drawable.bank_icon_21);
				break;
			case 22:
				bankImg.setImageResource(R.drawable.bank_icon_22);
				break;
			case 23:
				bankImg.setImageResource(R.drawable.bank_icon_23);
				break;
			case 24:
				bankImg.setImageResource(R.drawable.bank_icon_24);
				break;
			case 25:
				bankImg.setImageResource(R.drawable.bank_icon_25);
				break;
			case 26:
				bankImg.setImageResource(R.drawable.bank_icon_26);
				break;
		}
	}

	/**
	 * Binds views, sets the title, shows the stored balance, highlights parts of the info text and
	 * sets the amount hint. It reads getMoneyActivity, so onCreate must assign that field first.
	 */
	private void findView() {
		// The back icon is routed to this class's onClick, which finishes the screen.
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("提现");
		bankCardInfo = (LinearLayout) findView(R.id.bank_card_info);
		bankCardinfoDetial = (LinearLayout) findView(R.id.bank_card_info_detial);
		noBankCard = (TextView) findView(R.id.no_bank_card);

		getMoneyInfo = (TextView) findView(R.id.getmoney_info);
		mWithdrawBut = (Button) findView(R.id.my_account_getmoney_bt);
		bankImg = (ImageView) findView(R.id.bank_img);

		mCreditCountEdit = (EditText) findView(R.id.mine_credit_withdraw_content_count);
		mPswEdit = (EditText) findView(R.id.mine_credit_withdraw_content_psw);
		bankCardNameView = (TextView) findView(R.id.bank_card_name);
		bankCardNumView = (TextView) findView(R.id.bank_card_num);
		bankCardPhonevView = (TextView) findView(R.id.bank_card_phone);
		getBalanceView = (TextView) findView(R.id.get_balance);

		getBalanceView.setText(CommonSettingProvider.PersonalInfo.getCreditBalance(getMoneyActivity));

		// The stored balance is truncated for the hint, so "1234.56" gives 1234.
		int money = (int) Double.parseDouble(CommonSettingProvider.PersonalInfo.getCreditBalance(getMoneyActivity));

		SpannableStringBuilder style = new SpannableStringBuilder(getMoneyInfo.getText().toString());

		// An opaque orange (R 255, G 102, B 0), used for all three highlighted ranges.
		int red = Color.argb(255, 255, 102, 0);
		ForegroundColorSpan blackSpan_One = new ForegroundColorSpan(red);
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(red);
		ForegroundColorSpan blackSpan_Two = new ForegroundColorSpan(red);
		// Character ranges of the layout text (start inclusive, end exclusive) are recoloured; the
		// layout string must be at least 25 characters long or setSpan throws.
		style.setSpan(blackSpan_One, 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(blackSpan, 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(blackSpan_Two, 21, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getMoneyInfo.setText(style);

		// The hint shows the truncated balance, but the withdraw checks do not compare the entered
		// amount against it.
		mCreditCountEdit.setHint("最多输入" + money + "元");

	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled; other views that use this listener do nothing.
		switch (v.getId()) {
			case R.id.left_title_img:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Masks a card number down to its last four digits after removing spaces, so "6222 0000 1234
	 * 5678" becomes "**** **** **** 5678". Null or empty input returns an empty string.
	 */
	private String refreshInfoPanel(String cardnumb) {
		String number = "";
		String xin = "";

		if (cardnumb != null && !cardnumb.equals("")) {
			cardnumb = cardnumb.trim();
			cardnumb = cardnumb.replace(" ", "");
			// Math.max keeps short numbers from making the start index negative, so "12" yields
			// "**** **** **** 12".
			number = cardnumb.substring(Math.max(0, cardnumb.length() - 4));
			xin = "**** **** **** ";
		}
		return xin + number;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches the card again on each resume, so a card bound on the binding screen appears
		// when the user comes back.
		initData(token);
	}
}
