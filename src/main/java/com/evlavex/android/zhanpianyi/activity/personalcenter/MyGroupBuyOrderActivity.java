/*
 * Shows the signed-in user's group-buy orders in a pull-to-refresh list, loaded page by page from
 * a remote service. onResume and the header pull both reset paging and load page 1, while the
 * footer pull asks for the page after index unless noMore is set. getCheckedHomework sends a GET
 * with the saved token as a header. Its callback then replaces the list (page 1) or appends to it,
 * toggles the empty-state image, prepares a sign-out dialog on code -1, or toasts the server
 * message. The refresh handlers and the callback share index, noMore and workData, and the
 * callback checks the static myGroupBuyOrderActivity to see whether the screen is still alive.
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
import com.evlavex.android.zhanpianyi.adapter.GroupBuyOrderAdapter;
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
 * 我的团购订单界面
 * 
 * 
 */
public class MyGroupBuyOrderActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private final static String TAG = MyGroupBuyOrderActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; the HTTP callbacks test it for null to skip UI
	 * work once the activity is gone, and being public and static it can be read from outside this
	 * class.
	 */
	public static MyGroupBuyOrderActivity myGroupBuyOrderActivity;
	private static int pageSize = 20;
	/**
	 * Page number of the last page that loaded successfully; besides the resets to 1, only the
	 * success callback changes it, so a failed next-page request leaves it as it was and the next
	 * footer pull asks for the same page again.
	 */
	private int index = 1;
	private TextView titleText;
	
	/**
	 * 数据记录为0时的提示
	 */
	private ImageView nothingImg;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	private GroupBuyOrderAdapter gba;
	private List<Map<String, Object>> workData;

	private ProgressDialog progress;
	
	/**
	 * 是否没有更多数据
	 */
	private boolean noMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myGroupBuyOrderActivity = this;
		setContentView(R.layout.activity_group_order);
		findView();
		init();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("团购订单");
		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		nothingImg = (ImageView) findView(R.id.nothingImg);
	}

	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		workData = new ArrayList<>();
		gba = new GroupBuyOrderAdapter(this, workData);
		mListView.setAdapter(gba);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms post runs the work on a later pass of the UI thread's queue, after the view's
		// refresh callback has returned; the footer spinner is closed first, then either page
		// index + 1 is requested or a no-more-data toast is shown.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					getCheckedHomework(index + 1, pageSize);
				} else {
					CustomToast.show(myGroupBuyOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Passes a last-updated label built from the current time in seconds, then closes
				// the header; paging state is reset before page 1 is requested so later footer
				// pulls count from 1 again.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 1;
				noMore = false;
				getCheckedHomework(1, pageSize);
			}
		}, 1);
	}

	/**
	 * Runs on every return to the screen, not only after onCreate, so any pages loaded beyond the
	 * first are replaced by a fresh page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		index = 1;
		noMore = false;
		getCheckedHomework(1, pageSize);
	}

	@Override
	public void onDestroy() {
		// The static reference is cleared before teardown so that callbacks arriving afterwards do
		// nothing; the adapter's in-memory image cache is then released.
		myGroupBuyOrderActivity = null;
		if (gba != null) {
			gba.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}
	/**
	 * 请求我的团购订单数据信息  
	 * @param from 页索引值
	 * @param limit 每页的数据量
	 */
	private void getCheckedHomework(int from, int limit) {

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(myGroupBuyOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {

			// Closes a dialog still showing from an earlier request before opening a new one, so
			// progress always holds the latest dialog.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);

			RequestParams params = new RequestParams();
			String token = CommonSettingProvider.MainSet.getToken(this);
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/coupon/order/groupbuy/list?pageIndex=%s&pageSize=%s";
			// The page number and page size fill the two %s placeholders, e.g. from = 2, limit =
			// 20 gives pageIndex=2&pageSize=20.
			url = String.format(url, from, limit);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (myGroupBuyOrderActivity != null) {


						progress.dismiss();
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							MyLog.v(TAG, "resultMap=" + resultMap);
							String error;
							// The result code comes from a string "error" field when present;
							// otherwise the numeric "status" field, which the code expects as a
							// Double, becomes its integer text, e.g. 1.0 becomes "1".
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf(((Double) resultMap.get("status")).intValue());
							}
							if (error.equals("1")) {
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("orders");

								if (dataList != null) {
									// The requested page becomes current only once its rows
									// arrive; a page shorter than limit, e.g. 7 of 20, marks the
									// end, and so does an empty page 1.
									index = from;
									if (dataList.size() < limit) {
										noMore = true;
									}

									// Page 1 starts a new list so a refresh replaces the rows
									// instead of extending them; later pages are appended and only
									// refreshed in the adapter, while page 1 re-attaches the
									// adapter and updates the empty-state image.
									if (index == 1) {
										workData = new ArrayList<Map<String, Object>>();
									}
									JsonUtil.addList(workData, dataList);
									if (gba == null) {
										gba = new GroupBuyOrderAdapter(myGroupBuyOrderActivity, workData);
									}
									if (index > 1) {
										gba.refreshData(workData);
									} else {
										mListView.setAdapter(gba);
										gba.refreshData(workData);
										gba.notifyDataSetInvalidated();

										if (workData.size() == 0) {
											nothingImg.setVisibility(View.VISIBLE);
										} else { 
											nothingImg.setVisibility(View.GONE);
										}
									}
								}
							} else if (error.equals("-1")) {
								// On -1, builds a dialog whose confirm button clears the stored
								// personal data and finishes this screen, plus the order root and
								// personal-center screens if their static references are set.
								AlertDialogUI builder = new AlertDialogUI(myGroupBuyOrderActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(myGroupBuyOrderActivity);

										myGroupBuyOrderActivity.finish();
										if (MyOrdersRootActivity2.myOrdersRootActivity2 != null) {
											MyOrdersRootActivity2.myOrdersRootActivity2.finish();
										}
										if (PersonalCenterActivity.personalCenterActivity != null) {
											PersonalCenterActivity.personalCenterActivity.finish();
										}
									}
								});
							} else {
								// Any other code is shown as an error toast using the server's
								// "message" text.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(myGroupBuyOrderActivity, R.drawable.toast_error, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					// Re-shows the dialog created in getCheckedHomework once the request starts,
					// guarded by the adapter having been created.
					if (gba != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					// A failure only closes the dialog; index and noMore keep their values, so a
					// later footer pull retries the same next page.
					if (myGroupBuyOrderActivity != null) {

						progress.dismiss();
					}
				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The title bar's left image closes this screen.
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}

	}

}
