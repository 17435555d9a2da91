/*
 * Shows a paged list of consumption orders fetched from a server and supports pull-down refresh
 * and pull-up loading of more pages. onResume rebuilds the adapter and loads page 1. The header
 * listener resets to page 1, and the footer listener asks for the next page unless the last page
 * was already reached. Each request sends the stored token and then updates the shared index,
 * noMore and dataList state. Callbacks check the static instance field for null so they skip UI
 * work once the activity is destroyed.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.evlavex.android.zhanpianyi.adapter.ConusmptionOrderAdapter;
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

public class MyCommonOrderActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	// 本类的tag
	private static final String TAG = MyCommonOrderActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy. Network callbacks test it for null, and it also
	 * serves as the Context for toasts and dialogs.
	 */
	public static MyCommonOrderActivity myCommonOrderActivity = null;
	// 标题
	private TextView titleText;
	// 列表视图
	private ListView mListView;
	// 加载布局
	private PullToRefreshView mPullToRefreshView;

	// 适配器
	private ConusmptionOrderAdapter conusmptionAdapter;

	/**
	 * This is the 1-based page number. A footer refresh increments it, and each failed or rejected
	 * request decrements it again, never below 1, so the next pull-up retries the same page.
	 */
	private int index = 1;
	/**
	 * Sent as pageSize. A returned page shorter than this marks the last page.
	 */
	private int PAGESIZE = 20;
	/**
	 * Holds the rows of every loaded page in order. It is cleared only when page 1 arrives.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>();
	/**
	 * Becomes true once a page returns fewer than PAGESIZE rows. It is reset on resume and on
	 * header refresh, and while true it stops the footer from requesting more pages.
	 */
	private boolean noMore;

	// 对话框
	private ProgressDialog progress;

	private ImageView nothingImg;

	/**
	 * Starts as an empty list given to the adapter in init. Loaded rows reach the adapter later
	 * through refreshData(dataList).
	 */
	private List<Map<String, Object>> workData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myCommonOrderActivity = this;
		setContentView(R.layout.activity_life_order);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen replaces the adapter and reloads
		// from page 1.
		init();
		index = 1;
		noMore = false;
		getCheckedHomework();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("普通订单");

		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		nothingImg = (ImageView) findView(R.id.nothingImg);// 它背景图
		nothingImg.setImageResource(R.drawable.common_order_no_bg);
	}

	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		workData = new ArrayList<Map<String, Object>>();
		conusmptionAdapter = new ConusmptionOrderAdapter(this, workData);
		mListView.setAdapter(conusmptionAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms post runs the work on the UI thread after the pull callback has returned.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				// For example, if page 2 returned 20 rows, noMore is still false, so index becomes
				// 3 and page 3 is requested. With 15 rows the toast is shown instead.
				if (!noMore) {
					index = index + 1;
					getCheckedHomework();
				} else {
					CustomToast.show(myCommonOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}

			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The header label shows the refresh time, converted from seconds since the epoch.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting to page 1 makes the success handler clear dataList before appending.
				index = 1;
				noMore = false;
				getCheckedHomework();
			}
		}, 1);
	}

	@Override
	public void onDestroy() {
		myCommonOrderActivity = null;
		// Frees the adapter's cached bitmaps along with the screen.
		if (conusmptionAdapter != null) {
			conusmptionAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	/**
	 * 提交请求，获取普通订单列表
	 * 
	 */
	private void getCheckedHomework() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(myCommonOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			// Undoes a footer increment, so index 3 goes back to 2, while page 1 stays 1.
			if (index > 1) {
				index--;
			}
			return;
		} else {
			// The callbacks dismiss this dialog once the activity is still alive.
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);

			String token = CommonSettingProvider.MainSet.getToken(this);

			RequestParams params = new RequestParams();
			// The token from stored settings is sent as a request header.
			params.addHeader("token", token);

			String url = "http://203.0.113.10:80/mobile/api/v1/me/commonConsumptions/pager?page=%s&pageSize=%s";
			// For example, index 2 gives page=2&pageSize=20.
			url = String.format(url, index, PAGESIZE);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (myCommonOrderActivity != null) {
						progress.dismiss();
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String status;
							// The status can arrive as text or as a parsed number. A numeric 1.0
							// becomes "1" through the int conversion.
							if (resultMap.get("status") instanceof String) {
								status = (String) resultMap.get("status");
							} else {
								status = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
							}
							MyLog.v(TAG, "error = " + status);
							if (status.equals("1")) {
								// On status "1" the rows are read from commonConsumptions.list.
								Map<String, Object> data = (Map<String, Object>) resultMap.get("commonConsumptions");
								// 获取总数量
								int i = (int) ((Double) resultMap.get("totalCount")).doubleValue();
								dataListTemp = (List<Map<String, Object>>) data.get("list");

								if (dataList != null) {
									// For example, 12 rows is fewer than 20, so no further page is
									// requested.
									if (dataListTemp.size() < PAGESIZE) {
										noMore = true;
									}

									// Page 1 replaces the list, and any later page is appended
									// after the rows already loaded.
									if (index == 1) {
										dataList.clear();
									}

									int position = dataList.size();
									dataList.addAll(dataListTemp);
									// A new adapter is built only when none exists. Normally init
									// has already made one, so refreshData runs.
									if (conusmptionAdapter == null) {
										conusmptionAdapter = new ConusmptionOrderAdapter(myCommonOrderActivity, dataList);
										mListView.setAdapter(conusmptionAdapter);
									} else {
										conusmptionAdapter.refreshData(dataList);
									}
									// The empty-state image is shown only when no rows are loaded
									// at all.
									if (dataList.size() == 0) {
										nothingImg.setVisibility(View.VISIBLE);// 它背景图
									} else {
										nothingImg.setVisibility(View.GONE);// 它背景图
									}
								}
							} else if (status.equals("-1")) {
								// Status "-1" opens a dialog. Confirming it clears personal data
								// and finishes this screen, plus the order root and personal
								// center screens if they are still alive.
								final AlertDialogUI builder = new AlertDialogUI(myCommonOrderActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												builder.dismiss();
												// 清理个人信息
												ClearPersonalData.clearPersonalData(myCommonOrderActivity);
												myCommonOrderActivity.finish();
												if (MyOrdersRootActivity2.myOrdersRootActivity2 != null) {
													MyOrdersRootActivity2.myOrdersRootActivity2.finish();
												}
												if (PersonalCenterActivity.personalCenterActivity != null)
													PersonalCenterActivity.personalCenterActivity.finish();
											}
										});
							} else {
								// Any other status rolls back the page and shows the server's
								// message text.
								if (index > 1) {
									index--;
								}
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(myCommonOrderActivity, R.drawable.toast_right, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					if (myCommonOrderActivity != null)
						progress.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The page is rolled back even after the activity is destroyed, but the dialog
					// is dismissed only while it is alive.
					if (index > 1) {
						index--;
					}
					if (myCommonOrderActivity != null) {
						progress.dismiss();
						MyLog.v(TAG, "msg = " + msg);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the title's left image is handled here, and it closes the screen.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		}
	}

}
