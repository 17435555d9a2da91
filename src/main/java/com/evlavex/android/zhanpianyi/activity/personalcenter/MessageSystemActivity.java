/*
 * Shows system messages as a paged list, fetched from the server's message pager with msgType
 * "system". onCreate binds an adapter over an empty list and requests page 1. Pull-down resets
 * index and noMore and reloads page 1. Pull-up requests index + 1 until a page shorter than
 * PAGESIZE arrives. Each response passes through getMessageDataList, which rebuilds or extends
 * messageDataList and refreshes the adapter. The static messageSystemActivity handle lives from
 * onCreate to onDestroy, and the callbacks check it before touching the UI.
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
import com.evlavex.android.zhanpianyi.adapter.SystemMessageAdapter;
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

/**
 * 
 * <p>
 * 消息中心的系统消息界面
 * </p>
 */
public class MessageSystemActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Static handle to the live screen; the network callbacks and other screens test it for null.
	 */
	public static MessageSystemActivity messageSystemActivity;
	/**
	 * 下拉刷新control
	 */
	private PullToRefreshView mPullToRefreshView;

	/**
	 * 系统消息列表
	 */
	private ListView mListView;
	private Context context;
	/**
	 * Unlike the adapter on the delivery screen, this one is an instance field and is not cleared
	 * in onDestroy.
	 */
	private SystemMessageAdapter systemMessageAdapter;
	/**
	 * Backing rows of the list; a fresh list is made on each page-1 load and extended by later
	 * pages.
	 */
	private List<Map<String, Object>> messageDataList;

	/**
	 * 用于判断是否下拉刷新
	 */
	private int index = 1;
	/**
	 * 每页加载的条数
	 */
	private static int PAGESIZE = 20;
	/**
	 * 此业务已经加载完所有数据
	 */
	private boolean noMore;
	private ProgressDialog progress;

	private TextView titleText;
	/**
	 * A message with what == 1, sent by the adapter, reloads page 1; other codes are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case 1:
					getMessageDataList(1, PAGESIZE);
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
		messageSystemActivity = this;
		findView();
		init();
		getMessageDataList(1, PAGESIZE);
	}

	/**
	 * The adapter is created before any data arrives, so the ListView already has an adapter when
	 * the first page lands.
	 */
	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		messageDataList = new ArrayList<Map<String, Object>>();
		systemMessageAdapter = new SystemMessageAdapter(messageSystemActivity, messageDataList,handler);
		mListView.setAdapter(systemMessageAdapter);
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("系统消息");
		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		// 系统消息列表
		mListView = (ListView) findView(R.id.list_msg_system);
		// Image shown in place of the list when page 1 returns no rows.
		msgeNoImg = (ImageView) findView(R.id.message_no);
	}

	/**
	 * 
	 * 获取消息列表
	 * 
	 * @param page
	 */
	private void getMessageDataList(int page, int pagesize) {
		
		// Loads one 1-based page. Without a network it only shows a toast and changes no paging
		// state.
		MyLog.v(TAG, "getPackageList()");
		// 判断网络
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			// The dialog is cancelable so the user can close it while waiting; success and failure
			// both dismiss it.
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", CommonSettingProvider.MainSet
					.getToken(this));
			// For example, page 3 with pagesize 20 gives page=3&pageSize=20&msgType=system.
			String url = String.format("http://203.0.113.10:80/mobile/api/v1/messages/pager?page=%s&pageSize=%s&msgType=%s",
					page, pagesize, "system");
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// If the screen was destroyed before the reply, the handle is null and
							// nothing is updated.
							if (messageSystemActivity != null) {
								progress.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (null != resultMap) {
									String error;
									// Normalizes status to a string. Text is used as is, and a
									// Double such as 1.0 becomes "1" through an int cast. Any
									// other value goes through String.valueOf, so an Integer 1
									// gives "1" and a missing status gives "null", which falls
									// through to the toast branch.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else if (!(resultMap.get("status") instanceof Double)) {
										error = String.valueOf(resultMap.get("status"));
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

											// Recording the page here makes the next pull-up
											// request page + 1.
											index = page;
											// Fewer rows than requested ends paging, e.g. 7 of 20
											// sets noMore. A full page leaves it false, so one
											// more request may come back empty.
											if (dataList.size() < pagesize) {
												noMore = true;
											}
											// A page-1 load replaces the list, so a pull-down
											// refresh shows only fresh rows.
											if (page == 1) {
												messageDataList = new ArrayList<Map<String, Object>>();
											}
											JsonUtil.addList(messageDataList,
													dataList);

											if (systemMessageAdapter == null) {
												systemMessageAdapter = new SystemMessageAdapter(
														MessageSystemActivity.this,
														messageDataList,handler);
											}
											// Later pages only refresh the adapter with the grown
											// list. Page 1 also rebinds it to the ListView and
											// updates the empty-list image.
											if (page > 1) {
												systemMessageAdapter
														.refreshData(messageDataList);
											} else {
												mListView
														.setAdapter(systemMessageAdapter);
												systemMessageAdapter
														.refreshData(messageDataList);
												systemMessageAdapter
														.notifyDataSetInvalidated();
												// The empty image depends only on page-1 results;
												// appended pages never change it.
												if(messageDataList.size() == 0){
													msgeNoImg.setVisibility(View.VISIBLE);
												}else{
													msgeNoImg.setVisibility(View.GONE);
												}
											}
										}

									} else if (error.equals("-1")) {
										// Status -1 raises a dialog whose confirm button clears
										// stored personal data. It then finishes this screen and,
										// if open, the message-center and personal-center screens.
										final AlertDialogUI builder = new AlertDialogUI(
												messageSystemActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(messageSystemActivity);
														messageSystemActivity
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
										// Other statuses show the server's "message" field in a
										// toast.
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(messageSystemActivity,
												R.drawable.toast_right,
												errorInfo);
									}
								}

							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// Also skips the show when the activity is already finishing.
							if (messageSystemActivity != null && !MessageSystemActivity.this.isFinishing()) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// On failure only the dialog closes; the rows, index and noMore are
							// kept.
							if (messageSystemActivity != null) {
								progress.dismiss();

							}
						}
					});

		}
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
		// Clears the static handle so late callbacks skip their UI work.
		messageSystemActivity = null;
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms post defers the work to a later pass of the UI thread, after the pull gesture
		// completes.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// Asks for the next page only while the last page was full; otherwise it shows a
				// no-more-data toast.
				if (!noMore) {
					getMessageDataList(index + 1, PAGESIZE);
				} else {
					CustomToast.show(messageSystemActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}

			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Completes the header with an "updated at" label from the current time in
				// seconds, then completes it again without a label.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting paging state before reloading page 1 lets pull-up continue from page 2
				// again.
				index = 1;
				noMore = false;
				getMessageDataList(index, PAGESIZE);
			}
		}, 1);

	}
	
	private ImageView msgeNoImg;

}
