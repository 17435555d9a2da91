/*
 * Lets the user file a complaint about an order by picking a reason, typing a comment, or both. On
 * creation it reads orderId and orderType from the intent, then fetches the reason list with the
 * stored token and builds one RadioButton per reason, using its list position as the view id.
 * Selecting a button maps that id back to the reason's "value", which submitData sends as
 * complainType in a JSON body together with the comment and orderType. Both requests share one
 * ProgressDialog created on first use. A status of "-1" from either request builds a dialog whose
 * button clears personal data and finishes this screen and several other open screens.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.CommonBuyActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class AllOrderRaiseActivity extends BaseBackActivity {
	private TextView titleView;
	private RadioGroup radioGroup;
	private Button submitBtn;
	private ProgressDialog progress;
	private LayoutInflater inflater;
	/**
	 * Reason rows from the server, kept in the order their RadioButtons were added, so a button's
	 * id is its index in this list.
	 */
	private List<Map<String, Object>> reasonListMap;
	private AbListView mListView;
	private Context mContext;
	private LinearLayout reasonLinear;
	/**
	 * Server "value" of the chosen reason; it stays empty until one is picked, and submitData
	 * treats empty as no reason chosen.
	 */
	private String valueReason;
	private EditText orderRaiseEdt;
	private String orderId, orderType;
	/**
	 * Set to this in onCreate and cleared in onDestroy; the callbacks check it before most of
	 * their UI work.
	 */
	private AllOrderRaiseActivity allOrderRaiseActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_orders_raise);
		allOrderRaiseActivity = this;
		mContext = this;
		// initUI replaces this group with the one from the layout, and the listener below is
		// attached afterwards, so it lands on the group that is on screen.
		radioGroup = new RadioGroup(allOrderRaiseActivity);

		orderId = getIntent().getStringExtra("orderId");
		orderType = getIntent().getStringExtra("orderType");
		valueReason = "";
		initUI();
		// The reason buttons appear only when this asynchronous request succeeds; until then the
		// group is empty.
		getReason();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids are list indexes set in initUIReason; for example, checking the
				// second button gives id 1, so valueReason becomes the text of
				// reasonListMap.get(1).get("value").
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				valueReason = radioButton.getId() + "";
				valueReason = reasonListMap.get(Integer.parseInt(valueReason)).get("value") + "";
				MyLog.v("reason------>", valueReason);
			}
		});

		// Rejects a whole inserted chunk, not just the offending character, when any character in
		// it falls within the pattern's ranges: returning "" drops the input, while returning null
		// keeps it unchanged.
		orderRaiseEdt.setFilters(new InputFilter[]{new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
					Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
			                           Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(allOrderRaiseActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		}});
	}

	private void initUI() {
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("举报");
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpBack();
			}
		});
		radioGroup = (RadioGroup) findView(R.id.order_raise_group_all);
		submitBtn = (Button) findView(R.id.order_btn_submit);
		mListView = (AbListView) findView(R.id.list);
		orderRaiseEdt = (EditText) findView(R.id.order_raise_comment);

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
	}


	/**
	 * 提交举报
	 */
	private void submitData() {
		String comment = orderRaiseEdt.getText().toString();
		// A complaint needs at least a chosen reason or a non-empty comment; either one alone is
		// enough.
		if (valueReason.equals("") && comment.equals("")) {
			CustomToast.show(this, R.drawable.toast_worning, "请选择或填写举报原因!");
		} else if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(allOrderRaiseActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// Created once and reused across both requests; getReason may already have made it,
			// and ProgressDialog.show displays it on creation.
			if (progress == null) {
				progress = ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			String token = CommonSettingProvider.MainSet.getToken(allOrderRaiseActivity);
			RequestParams params = new RequestParams();
			// 设置请求头
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("comment", comment);
			jsonObject.addProperty("orderType", orderType);
			// complainType is an empty string when only a comment was typed.
			jsonObject.addProperty("complainType", valueReason);

			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/me/consumptions/%s/complains";
			// orderId from the intent goes into the URL path; if the extra is absent,
			// String.format inserts the text "null".
			url = String.format(url, orderId);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							progress.dismiss();
							if (allOrderRaiseActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String status;
									// A numeric status arrives as a Double and is truncated to int
									// text, so 1.0 becomes "1"; a text status is used as is.
									if (resultMap.get("status") instanceof String) {
										status = (String) resultMap.get("status");
									} else {
										status = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "status = " + status);
									if (status.equals("1")) {
										CustomToast.show(allOrderRaiseActivity, R.drawable.toast_right, "举报成功");
										jumpBack1Second();
									} else if (status.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(allOrderRaiseActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
													public void onClick(View v) {
														builder.dismiss();
														//清除缓存
														ClearPersonalData.clearPersonalData(allOrderRaiseActivity);
														allOrderRaiseActivity.finish();
														if (MyCommonOrderDetailActivity.myCommonOrderDetailActivity != null) {
															MyCommonOrderDetailActivity.myCommonOrderDetailActivity.finish();
														}
														if (CommonBuyActivity.commonBuyActivity != null) {
															CommonBuyActivity.commonBuyActivity.finish();
														}
														if (MerchantsActivity.merchantsActivity != null) {
															MerchantsActivity.merchantsActivity.finish();
														}
														if (GoingActivity.goingActivity != null) {
															GoingActivity.goingActivity.finish();
														}
													}
												});
									} else {
										// The error field may be plain text or an object with a
										// "message" entry; both forms become the toast text before
										// the screen goes back.
										String errorInfo = resultMap.get("error") instanceof String ? (String) resultMap.get("error")
												: ((String) ((Map<String, Object>) resultMap.get("error")).get("message"));
										CustomToast.show(allOrderRaiseActivity, R.drawable.toast_worning, errorInfo);
										jumpBack1Second();
									}
								}
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							// The shared dialog is shown again here because an earlier request may
							// already have dismissed it.
							progress.show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (allOrderRaiseActivity != null) {
								progress.dismiss();
							}
						}
					});
		}
	}

	private void getReason() {
		MyLog.v(TAG, "getReceiveCash()");
		String token = CommonSettingProvider.MainSet.getToken(allOrderRaiseActivity);
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			if (progress == null) {
				progress = ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			RequestParams params = new RequestParams();
			// 设置请求头
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/order/complain/reasons";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							progress.dismiss();

							if (allOrderRaiseActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// Reasons keep server order; initUIReason turns them into
										// buttons whose ids are their indexes.
										reasonListMap = (List<Map<String, Object>>) resultMap.get("reasons");
										int size = reasonListMap.size();
										MyLog.v("Dev------>", size + "");
										initUIReason(reasonListMap);
									} else if (error.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(allOrderRaiseActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
													public void onClick(View v) {
														builder.dismiss();
														//清除缓存
														ClearPersonalData.clearPersonalData(allOrderRaiseActivity);
														allOrderRaiseActivity.finish();
														if (MyCommonOrderDetailActivity.myCommonOrderDetailActivity != null) {
															MyCommonOrderDetailActivity.myCommonOrderDetailActivity.finish();
														}
														if (CommonBuyActivity.commonBuyActivity != null) {
															CommonBuyActivity.commonBuyActivity.finish();
														}
														if (MerchantsActivity.merchantsActivity != null) {
															MerchantsActivity.merchantsActivity.finish();
														}
														if (GoingActivity.goingActivity != null) {
															GoingActivity.goingActivity.finish();
														}
													}
												});
									} else {
										// Unlike submitData, which reads the failure text from
										// "error", this request reads it from "message".
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show(allOrderRaiseActivity, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (allOrderRaiseActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg + "****error-->" + error.getExceptionCode()
									+ "***" + error.getStackTrace());
							if (allOrderRaiseActivity != null) {
								progress.dismiss();
							}
						}
					});
		}
	}

	private void initUIReason(List<Map<String, Object>> result) {
		// Ids are the list indexes starting at 0, and onCheckedChanged uses them to look up the
		// reason, so reasonListMap must keep this order while the buttons exist.
		for (int i = 0; i < result.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					this).inflate(R.layout.allorderraise, null);

			radioButton.setText(result.get(i).get("name") + "");
			radioButton.setId(i);
			radioGroup.addView(radioButton);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending callbacks see null here and skip most of their UI work.
		allOrderRaiseActivity = null;
		// A dialog still on screen is dismissed before destruction so it does not outlive the
		// activity's window.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}
}
