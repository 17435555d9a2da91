/*
 * Shows the signed-in member's receiving addresses in a list and reloads them from the server each
 * time the screen resumes. getReceiveAddress builds a paged GET request from index, size and the
 * stored member id. Its callback replaces dataList on page 1 or extends it on later pages, creates
 * the AddressAdapter on the first non-empty load and refreshes it on later ones. Pull-down resets
 * to page 1 and pull-up advances index unless noMore is set, while a failed or rejected request
 * steps index back so the same page is asked for again. The static addresssActivity reference is
 * set in onCreate and cleared in onDestroy, and the success callback skips its work once it is
 * null.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.AddressAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddresssActivity extends BaseActivity
								implements PullToRefreshView.OnHeaderRefreshListener,
										   PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = AddresssActivity.class.getSimpleName();
	/**
	 * Read from the "choice_address" intent extra in onCreate; being public and static, it holds
	 * the value from the most recently created screen until another one overwrites it.
	 */
	public static boolean ADDRESS_TAG = false;                   //地址选择标志
	/**
	 * Points at the live screen from onCreate until onDestroy; the success callback tests it for
	 * null so a response arriving after the screen is gone does nothing.
	 */
	public static AddresssActivity addresssActivity;
	private TextView titleText;
	private AbListView listAddress;
	private PullToRefreshView mPullToRefreshView;
    private AddressAdapter addressAdapter; //适配器
    private boolean noMore;
    private int totalCount;                             //总条数
    /**
     * 1-based page number sent as pageNo; the refresh handlers move it, and each failed or
     * rejected load steps it back by one, never below 1.
     */
    private int index = 1;                              //当前页数
    /**
     * With 10000 rows per page, one request normally returns every address, so page 1 is usually
     * the only page.
     */
    private int size = 10000;                    //每页条数
    private List<Map<String, Object>> workData;
    /**
     * Rows gathered over all loaded pages; cleared when page 1 arrives and handed to the adapter
     * after every load.
     */
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    private List<Map<String,Object>> dataListTemp = new ArrayList<Map<String,Object>>();;
    /**
     * Any message posted here reloads the list at the current page; the handler is passed to
     * AddressAdapter so the adapter can trigger that reload.
     */
    private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getReceiveAddress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresss);
		addresssActivity = this;
		findView();
		if(getIntent() != null){
			ADDRESS_TAG = getIntent().getBooleanExtra("choice_address", false); //ADDRESS_TAG default false
		}
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("收货地址");
		findView(R.id.left_title_img).setOnClickListener(this);
		findView(R.id.add_address_rel).setOnClickListener(this);
		listAddress = (AbListView) findView(R.id.list_address);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the list again whenever the screen comes
		// back to the front, for example after the screen opened by the add button is closed.
		getReceiveAddress();   //请求数据
	}

	@Override
	protected void onDestroy() {
		addresssActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.add_address_rel:
			loadNext(AddressCreateActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取收货地址
	 */
	private void getReceiveAddress(){
		MyLog.v(TAG, "getPackageList()");
        if(!XutilsHttpClient.isNetWorkAvaiable(this)){
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
            // Without a network, undo a page step made by a pull-up so the next attempt asks for
            // the same page; page 1 is never decremented.
            if (index > 1) {
                index--;
            }
        }else{
			// 设置请求路径
			String url = "http://203.0.113.10:80/mobile/api/v1/maddress/receiveAddress?pageNo=%s&pageSize=%s&memberId=%s";
			// Fills pageNo, pageSize and memberId in that order; for example, index 1 with size
			// 10000 asks for the first 10000 addresses.
			url = String.format(url, index, size, CommonSettingProvider.MainSet.getMemberId(this));
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(
					HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// The screen was destroyed while the request was in flight, so the
							// response is ignored.
							if (addresssActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// Status may arrive as text or as a number; a number is cast
									// from Double and truncated, so 1.0 becomes "1" and matches
									// the success code.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
                                        dataListTemp = (List<Map<String, Object>>) resultMap.get("data");
                                        // Page 1 replaces the list; an empty first page clears the
                                        // shown rows, shows a hint toast and returns before the
                                        // adapter is created or noMore is touched.
                                        if (1 == index) {
                                            dataList.clear();
                                            if (dataListTemp.size() == 0) {
                                                CustomToast.show(AddresssActivity.this, R.drawable.toast_right, "你还没有收货地址 请先创建吧");
                                                if (addressAdapter != null) {
                                                    addressAdapter.refreshData(dataList);
                                                }
                                                return;
                                            }
                                        }
                                        // Later pages append to the rows already shown.
                                        dataList.addAll(dataListTemp);
                                        //设置adapter
                                        if (addressAdapter == null) {
                                            addressAdapter = new AddressAdapter(addresssActivity, dataList, mHandler);
                                            listAddress.setAdapter(addressAdapter);
                                        }else{
                                            addressAdapter.refreshData(dataList);
                                        }
                                        // Marks the list complete when the row count equals
                                        // totalCount, which stops onFooterRefresh from asking for
                                        // another page.
                                        if(totalCount == dataList.size()){
                                            noMore =true;
                                        }

                                    } else {
										// The server rejected the request, so step the page back
										// the same way as on a network failure and show the
										// server's message.
										if (index > 1) {
											index--;
										}
										String errorInfo = (String) resultMap.get("message");
										CustomToast.show(AddresssActivity.this, R.drawable.toast_right, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (addresssActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg +"****error-->"+error.getExceptionCode()+"***"+error.getStackTrace());
							// A failed request also steps the page back so a later pull-up retries
							// the same page.
							if (index > 1) {
								index--;
							}
							if (addresssActivity == null) {
							}
						}
					});
		}
	}

	// 下拉
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 这里的onHeaderRefresh已经进入了下拉头可见即下拉头完全显示出来了
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onHeaderRefreshComplete用于关闭下拉头
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting to page 1 makes the success callback clear dataList instead of
				// appending, and clearing noMore lets pull-up load further pages again.
				index = 1;
                noMore = false;
				getReceiveAddress();
			}
		}, 1);
	}
	// 上拉
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 这里的onFooterRefresh已经进入了上拉头可见即上拉头完全显示出来了
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// onFooterRefreshComplete用于关闭上拉头
				mPullToRefreshView.onFooterRefreshComplete();
				// Advance the page only while more rows may remain; when noMore is set the footer
				// just closes.
				if (!noMore) { //加载下一页
					index = index + 1;
					getReceiveAddress();
				}
			}
		}, 1);
	}
}
