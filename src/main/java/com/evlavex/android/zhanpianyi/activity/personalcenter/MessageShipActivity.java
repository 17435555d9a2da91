/*
 * Shows delivery notices as a paged list, fetched from the server's message pager with msgType
 * "delivery". onCreate wires the views, attaches an adapter over an empty list and requests page
 * 1. Pull-down resets paging and reloads page 1. Pull-up asks for the page after index until a
 * short page sets noMore. getMessageDataList parses each response and either rebuilds or extends
 * workData before handing it to the static adapter. The static messageShipActivity handle is set
 * in onCreate and cleared in onDestroy, and the network callbacks test it to skip UI work once the
 * screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.MyShopingMessageAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageShipActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Static handle to the live screen; it is null before onCreate and after onDestroy, and the
	 * async callbacks and other screens test it.
	 */
	public static MessageShipActivity messageShipActivity;

	/**
	 * 下拉刷新control
	 */
	private PullToRefreshView mPullToRefreshView;

	/**
	 * 发货通知
	 */
	private ListView mListView;

	/**
	 * Rows currently shown; every page-1 load replaces it with a fresh list, and later pages
	 * append to it.
	 */
	private List<Map<String, Object>> workData;
	private Context context;
	/**
	 * Cleared in onDestroy; init creates a new one, and onSuccess also rebuilds it if it is still
	 * null.
	 */
	public static MyShopingMessageAdapter myShopingMessageAdapter;
	/**
	 * 用于判断是否下拉刷新
	 */
	private int index = 1;
	/**
	 * 每页加载的条数
	 */
	private static int pageSize = 20;
	/**
	 * 此业务已经加载完所有数据
	 */
	private boolean noMore;
	private ProgressDialog progress;

	private TextView titleText;
	/**
	 * Lets the adapter request a reload: what == 1 refetches page 1, and any other code is
	 * ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case 1:
					getMessageDataList(1, pageSize);
					break;
				}
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_message_system);
		messageShipActivity = this;
		context=this;
		// The token read here is not kept; each request reads it again for its header.
		CommonSettingProvider.MainSet.getToken(messageShipActivity);
		findView();
		init();
		/** 消息列表请求 */
		getMessageDataList(1, pageSize);
	}
	
	/**
	 * 
	 * 获取消息列表
	 * 
	 * @param page
	 */
	private void getMessageDataList(int page, int pagesize) {

		// Fetches one 1-based page and merges it into workData. With no network it only shows a
		// toast, leaving index and noMore unchanged.
		MyLog.v(TAG, "getPackageList()");
		// 判断网络
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			// The dialog is cancelable so the user can close it while waiting; the success and
			// failure callbacks also dismiss it.
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", CommonSettingProvider.MainSet
					.getToken(this));

			// For example, page 2 with pagesize 20 gives page=2&pageSize=20&msgType=delivery.
			String url = String.format("http://203.0.113.10:80/mobile/api/v1/messages/pager?page=%s&pageSize=%s&msgType=%s",
					page, pagesize, "delivery");
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// A response may arrive after onDestroy; a null handle means no dialog
							// or list updates are attempted.
							if (messageShipActivity != null) {
								progress.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (null != resultMap) {
									String error;
									// status may come as text or as a number. A numeric 1.0 goes
									// through toString "1.0", parseDouble and an int cast to
									// become "1", so both forms match the checks below.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) Double
												.parseDouble(((Double) resultMap
														.get("status"))
														.toString()));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("messageList");
										if (dataList != null) {
											// index records the last page loaded, so the next
											// pull-up asks for index + 1.
											index = page;

											// A short page ends paging: 13 rows with pagesize 20
											// sets noMore. A page of exactly 20 keeps paging, and
											// the following request may return 0 rows.
											if (dataList.size() < pagesize) {
												noMore = true;
											}
											// Starting over on page 1 keeps a refresh from
											// duplicating rows already shown.
											if (index == 1) {
												workData = new ArrayList<Map<String, Object>>();
											}
											JsonUtil.addList(workData, dataList);

											if (myShopingMessageAdapter == null) {
												myShopingMessageAdapter = new MyShopingMessageAdapter(
														MessageShipActivity.messageShipActivity,
														workData, handler);
											}
											// Later pages only pass the grown list to the adapter.
											// Page 1 also reattaches the adapter to the ListView
											// and decides whether the empty image shows.
											if (index > 1) {
												myShopingMessageAdapter
														.refreshData(workData);
											} else {
												mListView
														.setAdapter(myShopingMessageAdapter);
												myShopingMessageAdapter
														.refreshData(workData);
												myShopingMessageAdapter
														.notifyDataSetInvalidated();
												// The empty image is toggled only on page-1 loads;
												// appending never changes it.
												if(workData.size() == 0){
													messageNo.setVisibility(View.VISIBLE);
												}else{
													messageNo.setVisibility(View.GONE);
												}
											}
										}

									} else if (error.equals("-1")) {
										// Status -1 raises a dialog whose confirm button clears
										// the stored personal data. It then closes this screen
										// and, if they are open, the message and personal-center
										// screens.
										final AlertDialogUI builder = new AlertDialogUI(
												messageShipActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(messageShipActivity);
														messageShipActivity
																.finish();
														if (MyMessageActivity.myMessageActivity != null) {
															MyMessageActivity.myMessageActivity
																	.finish();
														}
														if (PersonalCenterActivity.personalCenterActivity != null) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});

									} else {
										// Any other status shows the server's "message" text as a
										// toast.
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(messageShipActivity,
												R.drawable.toast_right,
												errorInfo);
									}
								}

							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (messageShipActivity != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (messageShipActivity != null) {
								// A failure only closes the dialog; the list, index and noMore
								// keep their values.
								progress.dismiss();

							}
						}
					});

		}
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("发货通知");
		findView(R.id.left_title_img).setOnClickListener(this);
		// list
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);

		// 发货通知
		mListView = (ListView) findView(R.id.list_msg_system);

		messageNo = (ImageView) findView(R.id.message_no);
		
		
	}

	private void init() {
		// Both pull directions report to this activity. The adapter starts on an empty list, so
		// the ListView is bound before the first response arrives.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 发货通知
		workData = new ArrayList<Map<String, Object>>();
		myShopingMessageAdapter = new MyShopingMessageAdapter(this, workData,
				handler);

		mListView.setAdapter(myShopingMessageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		messageShipActivity=null;
		// Drops the static adapter, which holds this activity, together with the static screen
		// handle.
		myShopingMessageAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms post runs the work on a later pass of the UI thread, after the pull gesture's
		// own handling.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					getMessageDataList(index + 1, pageSize);
				} else {
					CustomToast.show(MessageShipActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}

			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Closes the header with an "updated at" label built from the current time in
				// seconds, then closes it again without the label.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting index and noMore lets pull-up paging start over from page 2 after this
				// reload.
				index = 1;
				noMore = false;
				getMessageDataList(1, pageSize);
			}
		}, 1);

	}
	
	private ImageView messageNo;
}
