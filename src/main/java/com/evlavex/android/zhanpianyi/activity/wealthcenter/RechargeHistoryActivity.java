/*
 * Shows the signed-in user's credit log entries, one page at a time, in a pull-to-refresh list.
 * initData is the single loader: it checks the network, sends a GET with the stored token and the
 * current page number, and appends the returned page to logsList, which the inner adapter renders.
 * Pulling the header resets to page 1 and reloads. Pulling the footer advances the page unless
 * noMore is set. index, noMore and logsList are shared by the refresh callbacks and the response
 * callback, which are where all list and visibility updates happen.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeHistoryActivity extends BaseBackActivity
		implements
			PullToRefreshView.OnHeaderRefreshListener,
			PullToRefreshView.OnFooterRefreshListener {

	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private RechargeHistoryAdapter mAdapter;
	private List<Object> mData = new ArrayList<Object>();
	private TextView titleText;
	private ImageView nothingImg;
	/**
	 * 1-based page number sent as the page query value. It is raised before a footer load and
	 * lowered again if that load cannot run or fails, so the next pull retries the same page.
	 */
	private int index = 1;
	private int pageSize = 10;
	/**
	 * Set once a page returns fewer than pageSize entries. Only a header refresh clears it.
	 */
	private boolean noMore;
	private ProgressDialog progress;
	/**
	 * Every entry loaded since the last reset to page 1. After the first successful load the
	 * adapter holds this same list.
	 */
	private List<Map<String, Object>> logsList = new ArrayList<Map<String, Object>>();
	/**
	 * Entries from the most recent response only. Its size, not the total, decides whether more
	 * pages remain.
	 */
	private List<Map<String, Object>> logsListTemp = new ArrayList<Map<String, Object>>();
	private RechargeHistoryActivity rechargeHistoryActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		rechargeHistoryActivity = this;
		findView();
		initData();
	}

	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("充值记录");
		nothingImg = (ImageView) findView(R.id.no_recharge_img);
		mListView = (ListView) findView(R.id.activity_recharge_history_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Loads page index and hands the result to the adapter. It is called from onCreate and from
	 * both pull gestures.
	 */
	private void initData() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			// Undoes the page advance done by onFooterRefresh, so index stays at 1 or above and
			// still points at the last page actually loaded.
			if (index > 1) {
				index = index - 1;
			}
			return;
		}
		String token = CommonSettingProvider.MainSet
				.getToken(rechargeHistoryActivity);
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		// The user can dismiss the dialog while the request keeps running; the callbacks dismiss
		// it again when it ends.
		progress.setCancelable(true);
		RequestParams params = new RequestParams();
		params.addHeader("token", token);
		String url = "http://203.0.113.10:80/mobile/api/v1/credits/type/%s/logs?page=%s&pageSize=%s";
		// The placeholders are filled in order with the log type, page and page size. For example,
		// index 2 yields page=2&pageSize=10.
		url = String.format(url, "9", index, pageSize);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (null != rechargeHistoryActivity) {
							progress.dismiss();
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (null != resultMap) {
								String error;
								// The result code comes from a string "error" field when present,
								// otherwise from the numeric "status" field. That field is read as
								// a Double and truncated, so 1.0 becomes "1".
								if (resultMap.get("error") instanceof String) {
									error = (String) resultMap.get("error");
								} else {
									error = String.valueOf((int) ((double) ((Double) resultMap
											.get("status"))));
								}
								MyLog.v(TAG, "error = " + error);
								String message;
								if (error.equals("1")) {
									// On page 1 the earlier results are dropped, so a header
									// refresh replaces the list instead of appending to it.
									if (1 == index) {
										logsList.clear();
										logsListTemp.clear();
									}
									logsListTemp = (List<Map<String, Object>>) resultMap
											.get("logs");
									logsList.addAll(logsListTemp);
									if (0 == logsList.size()) {
										nothingImg.setVisibility(View.VISIBLE);
									} else {
										nothingImg.setVisibility(View.GONE);
									}
									// The adapter is created on the first successful load. Later
									// loads pass the same logsList back and trigger a redraw.
									if (null == mAdapter) {
										mAdapter = new RechargeHistoryAdapter(
												logsList);
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.refreshData(logsList);
									}
									// A short page means the end was reached. With pageSize 10, a
									// page of 7 sets noMore. A final page of exactly 10 leaves it
									// false, so the next footer pull fetches an empty page, and
									// that page sets it.
									if (logsListTemp.size() < pageSize) {
										noMore = true;
									}

								} else if (error.equals("-1")) {
									// Code "-1" builds a confirmation whose button clears stored
									// personal data, then closes this screen and, if it exists,
									// the wealth center screen.
									final AlertDialogUI builder = new AlertDialogUI(
											rechargeHistoryActivity);
									builder.setMessage(getResources().getString(
											R.string.cleanPerson));
									builder.setPositiveButton("确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData
															.clearPersonalData(rechargeHistoryActivity);
													rechargeHistoryActivity
															.finish();
													if (null != WealthCenterActivity.wealthCenterActivity) {
														WealthCenterActivity.wealthCenterActivity
																.finish();
													}
												}
											});
								} else {
									// Any other code shows the server's "message" text as a
									// warning toast.
									message = (String) resultMap
											.get("message");
									CustomToast.show(rechargeHistoryActivity,
											R.drawable.toast_worning, message);
								}
							}
						}
					}

					@Override
					public void onStart() {
						progress.show();
						MyLog.v(TAG, "onStart()");
						if (null == rechargeHistoryActivity) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progress.dismiss();
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (index > 1) {
							index = index - 1;
						}
						// After a failed request the empty-state image is shown only if nothing
						// has been loaded yet, so earlier pages stay visible.
						nothingImg.setVisibility(logsList.isEmpty()
								? View.VISIBLE
								: View.GONE);
						CustomToast.show(rechargeHistoryActivity,
								R.drawable.toast_worning,
								getResources().getString(R.string.please_check_network));
						if (null == rechargeHistoryActivity) {
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_title_img :
				finish();
				break;
		}
	}

	// 上拉刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting defers the load to the UI thread's queue instead of running it inside the pull
		// callback. The footer indicator is closed before any request starts.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index = index + 1;
					initData();
				} else {
					CustomToast.show(rechargeHistoryActivity,
							R.drawable.toast_worning, "没有更多充值记录了!");
				}
			}
		}, 1);

	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Labels the header with the refresh time, passed to Const.convert in seconds
				// rather than milliseconds.
				mPullToRefreshView.onHeaderRefreshComplete(
						"更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Starts over from the first page and allows footer loading again. The success
				// handler then clears the old entries because index is 1.
				index = 1;
				noMore = false;
				initData();
			}
		}, 1);

	}

	/**
	 * Binds each log map to a row showing its "timestamp", "type" and "credit" values as plain
	 * text via toString.
	 */
	private class RechargeHistoryAdapter extends BaseAdapter {

		private List<Map<String, Object>> datas;

		public RechargeHistoryAdapter(List<Map<String, Object>> datas) {
			this.datas = datas;
		}

		/**
		 * Swaps in the given list and redraws. In this activity it always receives the same
		 * logsList the adapter already holds.
		 */
		public void refreshData(List<Map<String, Object>> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call, but a recycled row replaces it with the
			// holder stored in its tag, so the view lookups run only once per inflated row.
			ViewHolder mHolder = new ViewHolder();
			Map<String, Object> mDataMap = datas.get(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(RechargeHistoryActivity.this)
						.inflate(R.layout.item_recharge_history_adapter, null);
				mHolder.date = (TextView) convertView
						.findViewById(R.id.item_recharge_history_date);
				mHolder.type = (TextView) convertView
						.findViewById(R.id.item_recharge_history_type);
				mHolder.money = (TextView) convertView
						.findViewById(R.id.item_recharge_history_money);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.date.setText(mDataMap.get("timestamp").toString());
			mHolder.type.setText(mDataMap.get("type").toString());
			mHolder.money.setText(mDataMap.get("credit").toString());
			return convertView;
		}

		class ViewHolder {
			TextView date, type, money;
		}

	}

}
