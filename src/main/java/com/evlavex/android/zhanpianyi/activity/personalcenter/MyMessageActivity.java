/*
 * Shows the newest message of each of three types (system, delivery, market) as a summary row, and
 * opens the matching list screen when a row is tapped. Each onResume sends three separate GET
 * requests, one per type, and each callback fills or hides its own row. Three flags record which
 * types came back without exactly one message. The "no messages" image appears only once all three
 * flags are set. The static instance field lets callbacks skip work when the screen was destroyed
 * before a reply arrived, and lets the logout dialog finish this screen.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.List;
import java.util.Map;

public class MyMessageActivity extends BaseBackActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen is alive;
	 * the request callbacks check it before touching any view.
	 */
	public static MyMessageActivity myMessageActivity;

	private ImageView msgeNoImg;

	private ListView messageList;

	private LinearLayout sysMegLine, shopMsgLine, favorMsgLine;

	private TextView titleText, sysMsgContent, shopMsgContent, favorMsgContent,
			sysMsgTime, shopMsgTime, favorMsgTime;

	private int msgImgids[];

	private int msgTitleids[];

	/**
	 * Each flag is set true when its type's reply lacks exactly one message, and false when it has
	 * one. All start false, so the empty image stays hidden until every type has reported empty.
	 */
	private boolean nosysMsg = false;
	private boolean noShopMsg = false;
	private boolean noFavorMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMessageActivity = this;
		setContentView(R.layout.activity_message);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的消息");
		findView(R.id.left_title_img).setOnClickListener(this);
		msgeNoImg = (ImageView) findView(R.id.message_no);
		sysMegLine = (LinearLayout) findView(R.id.sys_meg_line);
		shopMsgLine = (LinearLayout) findView(R.id.shop_meg_line);
		favorMsgLine = (LinearLayout) findView(R.id.favor_meg_line);
		sysMegLine.setOnClickListener(this);
		shopMsgLine.setOnClickListener(this);
		favorMsgLine.setOnClickListener(this);

		sysMsgContent = (TextView) findView(R.id.sys_msg_content);
		shopMsgContent = (TextView) findView(R.id.shop_msg_content);
		favorMsgContent = (TextView) findView(R.id.favor_msg_content);

		sysMsgTime = (TextView) findView(R.id.sys_msg_time);
		shopMsgTime = (TextView) findView(R.id.shop_msg_time);
		favorMsgTime = (TextView) findView(R.id.favor_msg_time);
	}

	/**
	 * Called from onResume, so the summaries refresh each time the screen returns to the
	 * foreground; the three requests are independent and may complete in any order.
	 */
	private void initData() {
		getFirstSystemMessage("system");
		getFirstSystemMessage("delivery");
		getFirstSystemMessage("market");
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		// Each summary row opens the list screen for its own message type; the back image finishes
		// this screen.
		switch (v.getId()) {
		case R.id.sys_meg_line:
			loadNext(MessageSystemActivity.class);
			break;
		case R.id.shop_meg_line:
			loadNext(MessageShipActivity.class);
			break;
		case R.id.favor_meg_line:
			loadNext(MessageFavorableActivity.class);
			break;
		case R.id.left_title_img:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so any response arriving afterwards skips all view
		// updates.
		myMessageActivity = null;
		super.onDestroy();
	}

	/*
	 * 取指定类型的第一条消息
	 */
	private void getFirstSystemMessage(final String type) {
		MyLog.v(TAG, "getPackageList()");

		// Without a network only a toast is shown and no row or flag changes, so rows keep
		// whatever the last successful load put there.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token",
					CommonSettingProvider.MainSet.getToken(this));
			String url = "http://203.0.113.10:80/mobile/api/v1/messages/pager?page=%s&pageSize=%s&msgType=%s";
			// Page 1 with page size 1 asks only for the first message, e.g. type "market" gives
			// ...page=1&pageSize=1&msgType=market.
			url = String.format(url, 1, 1, type);
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// A late reply for a destroyed screen is logged above but otherwise
							// ignored.
							if (null != myMessageActivity) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (null != resultMap) {
									String error = null;
									// Status may arrive as a string or as a number; a JSON number
									// parsed as the Double 1.0 is cast to int and becomes "1", so
									// both forms compare against the same strings below.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap
												.get("status"))
												.doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("messageList");
										if (dataList != null) {
											// Only a list of exactly one item fills a row; an
											// empty list (or any other size) hides the row and
											// marks the type empty.
											if (dataList.size() == 1) {
												if (type.equals("system")) {
													nosysMsg = false;
													// Showing any row hides the empty image at once,
													// whatever the other types report.
													msgeNoImg.setVisibility(View.GONE);
													sysMegLine
															.setVisibility(View.VISIBLE);
													// When the message has no body, the content view
													// keeps its previous text while the time is still
													// updated.
													if (dataList.get(0).get(
															"body") != null) {
														sysMsgContent
																.setText(dataList
																		.get(0)
																		.get("body")
																		.toString());
													}
													sysMsgTime.setText(dataList
															.get(0)
															.get("sentDate")
															.toString());
												} else if (type
														.equals("delivery")) {
													noShopMsg = false;
													msgeNoImg.setVisibility(View.GONE);
													shopMsgLine
															.setVisibility(View.VISIBLE);
													if (dataList.get(0).get(
															"body") != null) {
														shopMsgContent
																.setText(dataList
																		.get(0)
																		.get("body")
																		.toString());
													}
													shopMsgTime.setText(dataList
															.get(0)
															.get("sentDate")
															.toString());
												} else if (type
														.equals("market")) {
													noFavorMsg = false;
													msgeNoImg.setVisibility(View.GONE);
													favorMsgLine
															.setVisibility(View.VISIBLE);
													if (dataList.get(0).get(
															"body") != null) {
														favorMsgContent
																.setText(dataList
																		.get(0)
																		.get("body")
																		.toString());
													}
													favorMsgTime.setText(dataList
															.get(0)
															.get("sentDate")
															.toString());
												}
											} else {
												if (type.equals("system")) {
													sysMegLine
															.setVisibility(View.GONE);
													nosysMsg = true;
												} else if (type
														.equals("delivery")) {
													shopMsgLine
															.setVisibility(View.GONE);
													noShopMsg = true;
												} else if (type
														.equals("market")) {
													favorMsgLine
															.setVisibility(View.GONE);
													noFavorMsg = true;
												}
												// Checked after every empty reply: e.g. if system
												// and delivery came back empty but market last had a
												// message, its flag is still false and the image
												// stays hidden.
												if (nosysMsg && noFavorMsg
														&& noShopMsg) {
													msgeNoImg
															.setVisibility(View.VISIBLE);
												} else {
													msgeNoImg
															.setVisibility(View.GONE);
												}
											}
										}
									} else if (error.equals("-1")) {
										// Status "-1" builds a dialog whose confirm button calls
										// ClearPersonalData.clearPersonalData, then finishes this
										// screen and, if still alive, the personal center screen.
										final AlertDialogUI builder = new AlertDialogUI(
												MyMessageActivity.this);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(MyMessageActivity.this);
														myMessageActivity
																.finish();
														if (null != PersonalCenterActivity.personalCenterActivity) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});
									} else {
										// Any other status shows the server's "message" field in a
										// warning toast and leaves the rows unchanged.
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(
												MyMessageActivity.this,
												R.drawable.toast_worning,
												errorInfo);
									}
								}

							}
						}

						// onStart and onFailure only log; a failed request leaves the rows and
						// flags as they were.
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (null == myMessageActivity) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (null == myMessageActivity) {
							}
						}
					});
		}
	}
}
