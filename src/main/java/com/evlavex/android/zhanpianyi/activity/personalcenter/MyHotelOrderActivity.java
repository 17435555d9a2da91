/*
 * Shows the user's hotel orders in a pull-to-refresh list, loaded from a remote service in pages
 * of PAGESIZE rows. onResume and the header pull reset to page 1, and the footer pull advances
 * index before requesting that page. When that page fails to arrive (no network, HTTP failure, or
 * a code other than 1 or -1), index is stepped back. The callback of getCheckedHomework replaces
 * the list on page 1 or appends later pages, and toggles the empty-state image. On code -1 it
 * prepares a sign-out dialog. The handlers and the callback share index, noMore and workData, and
 * the static myHotelOrderActivity marks whether the screen is still alive.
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
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.HotelOrderAdapter;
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
 * 我的酒店订单界面
 * 
 * 
 */
public class MyHotelOrderActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private final static String TAG = MyHotelOrderActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; callbacks test it for null before touching the UI.
	 */
	public static MyHotelOrderActivity myHotelOrderActivity;
	/**
	 * Page number most recently requested or shown; the footer pull increments it before sending,
	 * so the failure paths decrement it to keep it on the last page that loaded.
	 */
	private int index = 1;
	private TextView titleText;
	/**
	 * 数据记录为0时的提示
	 */
	private ImageView nothingImg;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	private HotelOrderAdapter hotelOrderAdapter;
	private List<Map<String, Object>> workData;

	private ProgressDialog progress;
	
	/**
	 * Rows asked for per request; a reply with fewer rows than this marks the last page.
	 */
	final int  PAGESIZE = 20;

	/**
	 * 是否没有更多数据
	 */
	private boolean noMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHotelOrderActivity = this;

		setContentView(R.layout.activity_life_order);
		findView();
		init();
	}

	/**
	 * Reloads page 1 on every return to the screen, dropping any extra pages loaded earlier.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		index = 1;
		noMore = false;
		getCheckedHomework(1, PAGESIZE);
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("酒店订单");
		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		nothingImg = (ImageView) findView(R.id.nothingImg);
		// Replaces the layout's empty-state image with the hotel-specific drawable.
		nothingImg.setImageResource(R.drawable.hotel_order_no_bg);

	}

	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		workData = new ArrayList<>();

		hotelOrderAdapter = new HotelOrderAdapter(this, workData);
		mListView.setAdapter(hotelOrderAdapter);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After closing the footer spinner, index is advanced and that page requested,
				// e.g. 1 becomes 2; once a short page has set noMore, only a toast is shown.
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index++;
					getCheckedHomework(index, PAGESIZE);
				} else {
					CustomToast.show(myHotelOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
			
				// Sets a last-updated label from the current time in seconds and closes the
				// header, then resets paging and loads page 1.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 1;
				noMore = false;
				getCheckedHomework(1, PAGESIZE);
			}
		}, 1);
	}

	@Override
	public void onDestroy() {
		// Cleared first so late callbacks skip UI work, then the adapter's in-memory image cache
		// is released.
		myHotelOrderActivity = null;
		if (hotelOrderAdapter != null) {
			hotelOrderAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	/**
	 * 获取我的酒店订单信息
	 * 
	 * @param from
	 *            页索引值
	 * @param size
	 *            每页的数据量
	 */
	private void getCheckedHomework(int from, int size) {
		if (!XutilsHttpClient.isNetWorkAvaiable(MyHotelOrderActivity.this)) {
			CustomToast.show(myHotelOrderActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			// Undoes the footer's increment when nothing can be sent. from > 1 limits this to
			// next-page requests, and index == from checks that index has not moved on. E.g. a
			// failed request for page 3 puts index back to 2.
			if (from > 1 && index == from) {
				index--;
			}
		} else {

			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			// Cancelable, so the user can close the dialog while the request keeps running.
			progress.setCancelable(true);

			RequestParams params = new RequestParams();
			String token = CommonSettingProvider.MainSet.getToken(myHotelOrderActivity);
			params.addHeader("token", token);
			String allDate = "1970-01-01";
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/getHotelOrders/%s/%s/%s";
			// A fixed date fills the first path segment, then page and size follow, e.g. page 2 of
			// 20 gives segments 1970-01-01, 2 and 20.
			url = String.format(url, allDate, from, size);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (myHotelOrderActivity != null) {

						progress.dismiss();
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error;
							// Reads the result code from a string "error" field, or else from the
							// numeric "status" field (expected as a Double) as integer text, e.g.
							// 1.0 becomes "1".
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf(((Double) resultMap.get("status")).intValue());
							}
							if (error.equals("1")) {
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("hotelOrders");
								if (dataList != null) {
									// A page shorter than size, e.g. 12 of 20, marks the end;
									// index is not set here because the footer already advanced
									// it.
									if (dataList.size() < size) {
										noMore = true;
									}

									// Page 1 starts a new list so a refresh replaces the rows;
									// later pages are appended and only refreshed in the adapter,
									// while page 1 re-attaches it and updates the empty-state
									// image.
									if (index == 1) {
										workData = new ArrayList<Map<String, Object>>();
										workData.clear();
									}

									JsonUtil.addList(workData, dataList);
									if (hotelOrderAdapter == null) {
										hotelOrderAdapter = new HotelOrderAdapter(myHotelOrderActivity, workData);
									}
									if (index > 1) {
										hotelOrderAdapter.refreshData(workData);
									} else {
										mListView.setAdapter(hotelOrderAdapter);
										hotelOrderAdapter.refreshData(workData);
										hotelOrderAdapter.notifyDataSetInvalidated();
										if (workData.size() == 0) {
											nothingImg.setVisibility(View.VISIBLE);
										} else { 
											nothingImg.setVisibility(View.GONE);
										}
									}

								}
							} else if (error.equals("-1")) {
								// On -1, builds a dialog whose confirm button clears stored
								// personal data and finishes this screen, plus the order root and
								// personal-center screens when their static references are set.
								AlertDialogUI builder = new AlertDialogUI(myHotelOrderActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										builder.dismiss();
										ClearPersonalData.clearPersonalData(myHotelOrderActivity);

										myHotelOrderActivity.finish();
										if (MyOrdersRootActivity2.myOrdersRootActivity2 != null) {
											MyOrdersRootActivity2.myOrdersRootActivity2.finish();
										}
										if (PersonalCenterActivity.personalCenterActivity != null) {
											PersonalCenterActivity.personalCenterActivity.finish();
										}
									}
								});
							} else {
								// Any other code steps back a footer-advanced index so the next
								// pull retries the same page.
								if (from > 1 && index == from) {
									index--;
								}
								String s = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));

							}

						}

					}
				}

				@Override
				public void onStart() {
					if (hotelOrderAdapter != null) {
						progress.show();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					// The step-back runs before the liveness check, so index is restored even when
					// the screen is already gone.
					if (from > 1 && index == from) {
						index--;
					}
					if (myHotelOrderActivity != null) {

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
