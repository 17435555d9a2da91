/*
 * Shows a seller's store orders as a five-tab list with paging, pull-to-refresh and per-category
 * count badges. Each time the screen resumes, getStoreInfo checks whether the member owns a store.
 * If the total is zero it opens the store agreement screen and finishes; otherwise it loads page 1
 * of the current tab through initData. initData fires getStoreSummaryInfo for the badges and
 * requests one page of orders, which it merges into orderDataList, the list the adapter shows. Tab
 * clicks, header refresh, footer refresh and messages from the adapter's handler all re-enter
 * initData. A status of "-1" from any request builds a dialog whose confirm button clears personal
 * data and closes this screen and the wealth center screen.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore.CreateStoreAgreementActivity;
import com.evlavex.android.zhanpianyi.adapter.OrderManagerAdapter;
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

public class StoreOrderManagerActivity extends BaseBackActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Set in onCreate and cleared in onDestroy; every network callback checks it for null so that
	 * responses arriving after the screen is gone do nothing.
	 */
	public static StoreOrderManagerActivity storeOrderManagerActivity = null;
	private static final String TextView = null;
	private ListView mListView;
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	private LinearLayout topSelect_1;
	private LinearLayout topSelect_2;
	private LinearLayout topSelect_3;
	private LinearLayout topSelect_4;
	private LinearLayout topSelect_5;
	/**
	 * token and memberId are read once in onCreate and sent with the summary and order-page
	 * requests.
	 */
	private String token;
	private String memberId;
	/**
	 * Query value for the selected tab: "" for tab 1, then "1", "2", "0" and "3" for tabs 2 to 5.
	 */
	private String orderStatus;
	private TextView titleText;
	private ImageView nothingImg;
	private int currentIndex;
	private View currentLine;
	/**
	 * Width in pixels; each tab's underline offset is a fifth of it times the tab index.
	 */
	private int SCREEN_WIDTH;
	/**
	 * Last page loaded successfully; it is only advanced inside a successful response, and a
	 * footer refresh asks for Page + 1.
	 */
	private int Page = 1;
	private int PageSize = 10;
	/**
	 * Accumulates every loaded page for the current tab; the adapter displays it and item clicks
	 * index into it by position.
	 */
	private List<Map<String, Object>> orderDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the most recent page received; its size against PageSize tells whether the server ran
	 * out of rows.
	 */
	private List<Map<String, Object>> oederDataListTemp = new ArrayList<Map<String, Object>>();
	private OrderManagerAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Becomes true once the loaded rows reach the server total or a page comes back short; header
	 * refresh and handler messages reset it.
	 */
	private boolean noMore = false;
	private List<LinearLayout> topSelectView = new ArrayList<LinearLayout>();
	private PullToRefreshView mPullToRefreshView;
	private TextView waitGoodsNumbView;
	private TextView waitPayNumbView;
	private TextView waitTakeGoodsNumbView;
	private TextView completeNumbView;
	private Map<String, Object> summaryAllInfoMap;
	private Context context;
	/**
	 * currentX and preX are the underline's target and previous offsets, both measured from tab
	 * 1's position.
	 */
	private float currentX;
	private float preX;
	private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen width is measured before any tab is clicked, because the underline offsets
		// are computed from it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		setContentView(R.layout.activity_store_order_manage);
		context = this;
		// Must be assigned before the next two lines, which pass it as the Context for reading
		// stored settings.
		storeOrderManagerActivity = this;
		token = CommonSettingProvider.MainSet.getToken(storeOrderManagerActivity);
		memberId = CommonSettingProvider.MainSet.getMemberId(storeOrderManagerActivity);
		findView();
		
		// The empty status is tab 1, matching the tab highlighted below; nothing loads here
		// because onResume starts the store check.
		orderStatus = "";

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pisition, long id) {
				// Opens the order detail for the tapped row with isLogistics false; the position
				// maps directly onto orderDataList.
				Intent intent = new Intent();
				intent.setClass(storeOrderManagerActivity,
						StoreOrderManageWaitActivity.class);
				intent.putExtra("isLogistics", false);
				intent.putExtra("orderNo", orderDataList.get(pisition)
						.get("orderNo").toString());
				startActivity(intent);
			}
		});

		initTopTextViewColor(0);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference before teardown makes pending HTTP callbacks return early.
		storeOrderManagerActivity = null;
		super.onDestroy();
	}
	
	/**
	 * get stores info
	 */
	private void getStoreInfo() {
		MyLog.v(TAG, "getCheckingHomework()");

		// Without a network this only shows a toast, so neither the store check nor the list load
		// happens.
		if (XutilsHttpClient.isNetWorkAvaiable(this)) {
			
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			
			String url = String.format("http://203.0.113.10:80/mobile/api/v1/mstore/myStore?memberId=%s",
					CommonSettingProvider.MainSet.getMemberId(this));
			
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (storeOrderManagerActivity == null) {
								return;
							}
							
							// A null map (unparseable body) is silently ignored.
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								// The status may arrive as a JSON string or as a number parsed to
								// Double; for example 1.0 becomes (int) 1 and then "1", so both
								// forms compare the same way.
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									
									// The store count goes through the same Double-to-int
									// conversion; "0" means the member has no store yet.
									String hasStore = String.valueOf((int) ((double) (Double) resultMap.get("total")));
									
									if (hasStore.equals("0")) {
										// With no store, the agreement screen replaces this one,
										// so the order list is never requested.
										loadNext(CreateStoreAgreementActivity.class);
										finish();
									} else {
										// With a store, every resume restarts at page 1 of
										// whichever tab is selected.
										Page = 1;
										initData(orderStatus, Page);
									}
								} else if(error.equals("-1")){
									// cleanPerson
									final AlertDialogUI builder = new AlertDialogUI(storeOrderManagerActivity);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton(
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData.clearPersonalData(storeOrderManagerActivity);
												    storeOrderManagerActivity.finish();
													if (WealthCenterActivity.wealthCenterActivity != null) {
														WealthCenterActivity.wealthCenterActivity.finish();
													}
												}
											});
								}else{
									// Any other status shows the server's resultMsg as a warning
									// toast.
									String errorInfo = (String) resultMap.get("resultMsg");
									CustomToast.show(storeOrderManagerActivity,
											R.drawable.toast_worning,
											errorInfo);
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeOrderManagerActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request is only logged; the screen keeps whatever it
							// already shows.
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (storeOrderManagerActivity == null) {
								return;
							}
						}
					});
		} else {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
	}
	
	/**
	 * Fetches per-category order counts and shows each as a badge on its tab; initData calls it on
	 * every page load, so the badges refresh together with the list.
	 */
	private void getStoreSummaryInfo() {
		
		RequestParams params = new RequestParams();
		params.addHeader("token", token);

		String url = String
				.format("http://203.0.113.10:80/mobile/api/v1/morder/sellerOrderSummary?memberId=%s",
						memberId);
		
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (storeOrderManagerActivity == null) {
							return;
						}

						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);

						if (resultMap != null) {
							String error;
							if (resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
							} else {
								error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								// The counts sit under "properties" and are read through toString
								// then Double, so a value of 3.0 shows as 3.
								summaryAllInfoMap = (Map<String, Object>) resultMap.get("properties");
								if (summaryAllInfoMap != null) {
									int waitGoodsnumb = (int) Double.parseDouble(summaryAllInfoMap.get("ToDelivery").toString());
									int waitPaynumb = (int) Double.parseDouble(summaryAllInfoMap.get("ToPayment").toString());
									int waitTakeGoodsnumb = (int) Double.parseDouble(summaryAllInfoMap.get("ToReceive").toString());
									int completeNumb = (int) Double.parseDouble(summaryAllInfoMap.get("Finish").toString());
									// A zero count hides its badge instead of showing 0; a
									// non-zero count makes it visible again after an earlier hide.
									if (waitGoodsnumb == 0) {
										waitGoodsNumbView.setVisibility(View.GONE);
									}else{
										waitGoodsNumbView.setVisibility(View.VISIBLE);
										waitGoodsNumbView.setText(waitGoodsnumb+"");
									}
									if (waitPaynumb == 0) {
										waitPayNumbView.setVisibility(View.GONE);
									}else{
										waitPayNumbView.setVisibility(View.VISIBLE);
										waitPayNumbView.setText(waitPaynumb+"");
									}
									if (waitTakeGoodsnumb == 0) {
										waitTakeGoodsNumbView.setVisibility(View.GONE);
									}else{
										waitTakeGoodsNumbView.setVisibility(View.VISIBLE);
										waitTakeGoodsNumbView.setText(waitTakeGoodsnumb+"");
									}
									if (completeNumb == 0) {
										completeNumbView.setVisibility(View.GONE);
									}else{
										completeNumbView.setVisibility(View.VISIBLE);
										completeNumbView.setText(completeNumb+"");
									}
								}
							} else if(error.equals("-1")){
								// cleanPerson
								final AlertDialogUI builder = new AlertDialogUI(storeOrderManagerActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton(
										"确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(storeOrderManagerActivity);
											    storeOrderManagerActivity.finish();
												if (WealthCenterActivity.wealthCenterActivity != null) {
													WealthCenterActivity.wealthCenterActivity.finish();
												}
											}
										});
							}else{
								// Errors here read the "message" key, not resultMsg as
								// getStoreInfo does.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(storeOrderManagerActivity,
										R.drawable.toast_right,
										errorInfo);
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (storeOrderManagerActivity == null) {
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (storeOrderManagerActivity == null) {
							return;
						}
					}
				});

	}

	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("店铺订单管理");
		nothingImg = (ImageView) findView(R.id.orders_picture_nothing);
		mListView = (ListView) findView(R.id.order_manager_lv);
		topSelect_1 = (LinearLayout) findView(R.id.order_manage_top_select_1_ll);
		topSelect_2 = (LinearLayout) findView(R.id.order_manage_top_select_2_ll);
		topSelect_3 = (LinearLayout) findView(R.id.order_manage_top_select_3_ll);
		topSelect_4 = (LinearLayout) findView(R.id.order_manage_top_select_4_ll);
		topSelect_5 = (LinearLayout) findView(R.id.order_manage_top_select_5_ll);
		waitGoodsNumbView = (TextView) findView(R.id.wait_goods_numb);
		waitPayNumbView = (TextView) findView(R.id.wait_pay_numb);
		waitTakeGoodsNumbView = (TextView) findView(R.id.wait_takegoods_numb);
		completeNumbView = (TextView) findView(R.id.complete_numb);
		line = findView(R.id.order_manage_top_select_1_line);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.order_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		topSelect_1.setOnClickListener(this);
		topSelect_2.setOnClickListener(this);
		topSelect_3.setOnClickListener(this);
		topSelect_4.setOnClickListener(this);
		topSelect_5.setOnClickListener(this);
		topSelectView.add(topSelect_1);
		topSelectView.add(topSelect_2);
		topSelectView.add(topSelect_3);
		topSelectView.add(topSelect_4);
		topSelectView.add(topSelect_5);
	}

	private void initData(String orderStatus, final int Page) {
		// Offline: show the no-network image and redraw the adapter with the current list, which a
		// tab click may already have emptied.
		if (!XutilsHttpClient.isNetWorkAvaiable(storeOrderManagerActivity)) {

			CustomToast.show(storeOrderManagerActivity,
					R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			nothingImg.setVisibility(View.VISIBLE);
			nothingImg.setImageResource(R.drawable.no_wifi_img);
			if (adapter != null) {
				adapter.refreshData(orderDataList);
			}
		} else {
			// The badge counts are requested alongside every page, including footer loads.
			getStoreSummaryInfo();
			// Any earlier dialog is dismissed before the field is replaced, so only the newest one
			// is tracked.
			if (progress != null) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);

			// For example, tab 3 asking for page 2 sends orderStatus=2, pageNo=2 and pageSize=10.
			String url = String
					.format("http://203.0.113.10:80/mobile/api/v1/morder/sellerOrder?memberId=%s&orderStatus=%s&pageNo=%s&pageSize=%s",
							memberId, orderStatus, Page + "", PageSize + "");
			
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							MyLog.v(TAG, responseInfo.result);
							if (storeOrderManagerActivity == null) {
								return;
							}

							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							
							// The dialog closes as soon as a response arrives, whatever its
							// status.
							progress.dismiss();
							if (resultMap != null) {
								String error;
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf((int) ((double) (Double) resultMap.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// The page number is stored only on success, so a failed
									// footer load asks for the same next page again.
									StoreOrderManagerActivity.this.Page = Page;
									// Page 1 replaces the list; later pages are appended.
									if (1 == Page) {
										orderDataList.clear();
										oederDataListTemp.clear();
									}

									int totalCount = (int) Double
											.parseDouble(resultMap.get("total")
													.toString());
									oederDataListTemp = (List<Map<String, Object>>) resultMap
											.get("data");
									orderDataList.addAll(oederDataListTemp);
									// The adapter is created once with the shared list and the
									// handler; later loads call refreshData on it.
									if (adapter == null) {
										adapter = new OrderManagerAdapter(
												storeOrderManagerActivity,
												orderDataList, handler);
										mListView.setAdapter(adapter);
									} else {
										adapter.refreshData(orderDataList);
									}

									// An empty result, even on page 1, swaps in the store-specific
									// empty image.
									if (orderDataList.size() == 0) {
										nothingImg.setVisibility(View.VISIBLE);
										nothingImg
												.setImageResource(R.drawable.store_manager_nothing);
									} else {
										nothingImg.setVisibility(View.GONE);
									}

									// For example, with total 23 the third page brings the list to
									// 23 and stops paging; a page of 3 rows, fewer than 10, also
									// stops it.
									if (totalCount <= orderDataList.size()
											|| oederDataListTemp.size() < PageSize) {
										noMore = true;
									}

								} else if(error.equals("-1")){
									// cleanPerson
									final AlertDialogUI builder = new AlertDialogUI(storeOrderManagerActivity);
									builder.setMessage(getResources().getString(R.string.cleanPerson));
									builder.setPositiveButton(
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData.clearPersonalData(storeOrderManagerActivity);
												    storeOrderManagerActivity.finish();
													if (WealthCenterActivity.wealthCenterActivity != null) {
														WealthCenterActivity.wealthCenterActivity.finish();
													}
												}
											});
								} else{
									String errorInfo = (String) resultMap.get("message");
									CustomToast.show(storeOrderManagerActivity,
											R.drawable.toast_right,
											errorInfo);
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (storeOrderManagerActivity == null
									|| isFinishing()) {
								return;
							} else {
								// The dialog is shown here as well as by ProgressDialog.show,
								// unless the activity is finishing.
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// On failure the dialog is dismissed even if the screen is already
							// destroyed.
							progress.dismiss();
							if (storeOrderManagerActivity == null) {
								return;
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		// Each tab resets to page 1, slides the underline from its old offset to the new one,
		// clears both lists, sets the status filter, recolors the tabs and reloads.
		switch (v.getId()) {
		// The back arrow simply closes the screen.
		case R.id.left_title_img:
			finish();
			break;
		case R.id.order_manage_top_select_1_ll:
			Page = 1;
			currentIndex = 0;
			preX = currentX;
			currentX = 0;
			MoveLineAnimation();
			if (orderDataList.size() != 0) {
				orderDataList.clear();
				oederDataListTemp.clear();
			}
			orderStatus = "";
			initTopTextViewColor(0);
			initData(orderStatus, Page);
			break;
		case R.id.order_manage_top_select_2_ll:
			currentIndex = 1;
			preX = currentX;
			// Integer math multiplies before dividing; with a width of 1080 this gives 216, and
			// tab 3 gives 432.
			currentX = SCREEN_WIDTH * 1 / 5;
			MoveLineAnimation();
			if (orderDataList.size() != 0) {
				orderDataList.clear();
				oederDataListTemp.clear();
			}
			orderStatus = "1";
			Page = 1;
			initTopTextViewColor(1);
			initData(orderStatus, Page);
			break;
		case R.id.order_manage_top_select_3_ll:
			currentIndex = 2;
			preX = currentX;
			currentX = SCREEN_WIDTH * 2 / 5;
			MoveLineAnimation();
			if (orderDataList.size() != 0) {
				orderDataList.clear();
				oederDataListTemp.clear();
			}
			orderStatus = "2";
			Page = 1;
			initTopTextViewColor(2);
			initData(orderStatus, Page);
			break;
		case R.id.order_manage_top_select_4_ll:
			currentIndex = 3;
			preX = currentX;
			currentX = SCREEN_WIDTH * 3 / 5;
			MoveLineAnimation();
			if (orderDataList.size() != 0) {
				orderDataList.clear();
				oederDataListTemp.clear();
			}
			orderStatus = "0";
			Page = 1;
			initTopTextViewColor(3);
			initData(orderStatus, Page);
			break;
		case R.id.order_manage_top_select_5_ll:
			currentIndex = 4;
			preX = currentX;
			currentX = SCREEN_WIDTH * 4 / 5;
			MoveLineAnimation();
			if (orderDataList.size() != 0) {
				orderDataList.clear();
				oederDataListTemp.clear();
			}
			orderStatus = "3";
			Page = 1;
			initTopTextViewColor(4);
			initData(orderStatus, Page);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects each tab's first child to be a TextView; it colors the selected index yellow and the
	 * rest deep black, and it needs findView to have filled topSelectView first.
	 */
	private void initTopTextViewColor(int index) {
		for (int i = 0; i < topSelectView.size(); i++) {
			if (index == i) {
				((TextView) (topSelectView.get(i).getChildAt(0)))
						.setTextColor(getResources().getColor(
								R.color.yellow_text_2));
			} else {
				((TextView) (topSelectView.get(i).getChildAt(0)))
						.setTextColor(getResources()
								.getColor(R.color.deep_black));
			}
		}
	}

	/**
	 * Slides the underline from preX to currentX over 500 ms; fillAfter keeps it at the end
	 * offset, since its layout position stays under tab 1.
	 */
	private void MoveLineAnimation() {

		TranslateAnimation mTransAnimation = new TranslateAnimation(preX,
				currentX, 0, 0);
		mTransAnimation.setFillAfter(true);
		mTransAnimation.setDuration(500);

		line.setAnimation(mTransAnimation);
		line.startAnimation(mTransAnimation);
	}

	/**
	 * Given to the adapter; any message, whatever its content, reloads page 1 of the current tab
	 * and re-enables paging.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Page = 1;
			noMore = false;
			initData(orderStatus, Page);
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The 1 ms post runs the reload after the current event finishes rather than inside the
		// pull callback.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The header label takes the current time in seconds, converted by Const.convert.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				Page = 1;
				noMore = false;
				initData(orderStatus, Page);
			}
		}, 1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The footer spinner is closed first; then either the next page is requested or a
				// no-more-data toast appears.
				mPullToRefreshView.onFooterRefreshComplete();

				if (!noMore) {
					initData(orderStatus, Page + 1);
				} else {
					CustomToast.show(storeOrderManagerActivity,
							R.drawable.toast_worning, "没有更多数据了");
				}

			}
		}, 1);
	}

	@Override
	protected void onResume() {
		// Running the store check on every resume also reloads page 1 after returning from an
		// order's detail screen.
		super.onResume();
		getStoreInfo();
	}
}
