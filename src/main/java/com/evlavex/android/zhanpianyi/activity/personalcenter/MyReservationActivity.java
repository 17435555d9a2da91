/*
 * Shows the user's reservations as a paged list with pull-to-refresh at both ends. onResume and
 * the header pull reset to page 1 and reload. The footer pull advances the page index and appends.
 * getResversionList fetches one page with status -1 and accumulates rows in dataList, which it
 * hands to the adapter. It sets noMore once a page adds no rows. When a request fails, the page
 * index is stepped back so the same page is retried. A status of -1 offers a dialog that clears
 * personal data and closes this screen and the personal center.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.evlavex.android.zhanpianyi.adapter.MyReservationAdapter;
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
 * @类名称 : MyReservationActivity.java
 * @描述：我的预约 Activity
 * 
 */
public class MyReservationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
    private Context mContext;
    private ProgressDialog progress;
    private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Exposed statically and nulled in onDestroy; callbacks check it before touching the UI.
	 */
	public static MyReservationActivity myReservationActivity;
	/**
	 * Static so other code can reach it; onDestroy clears its bitmap memory cache and drops it.
	 */
	public static MyReservationAdapter mAdapter;
	private TextView titleText;
	private int index = 1;//默认起始页数
	/**
	 * Compared with the new size after a page is appended, to tell whether the page added
	 * anything.
	 */
	private int totalCount;//本次加载前的条数
	/**每页显示个数*/
	private int size = 10;
	/**
	 * Once set, footer pulls only show a toast until onResume or a header pull clears it.
	 */
	private boolean noMore;
	private ImageView nothingImg;
	/**
	 * Empty list given to the adapter in init; the first successful load replaces it with dataList
	 * through refreshData.
	 */
	private List<Map<String, Object>> workData;//预约列表
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();//预约列表
    private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String,Object>>();//预约列表
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = this;
        setContentView(R.layout.activity_myreservation);
		myReservationActivity = this;
		findView();
		init();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1, so the list never keeps stale later
		// pages.
		index = 1;
		noMore = false;
		getResversionList();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的预约");
		nothingImg = (ImageView) findView(R.id.nothingImg);
		findView(R.id.left_title_img).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
	}
	
	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		workData = new ArrayList<Map<String,Object>>();
		mAdapter = new MyReservationAdapter(this, workData);
		mListView.setAdapter(mAdapter);
	}
	
	

    
    /** 
     * 获取预约记录列表 
     */
	private void getResversionList() {
		MyLog.v(TAG, "getResversionList()");
		String token = CommonSettingProvider.MainSet.getToken(mContext);
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			// Steps the index back so the next footer pull asks for the same page again. For
			// example, a failed page 3 returns the index to 2, and the next pull requests 3 again.
			if (index > 1) {
				index--;
			}
		} else {
            // A new dialog is created for each request, unlike a shared one-time dialog.
            progress = ProgressDialog.show(this, null, getString(R.string.waiting));
            progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/reserves/status/%s?pageIndex=%s&pageSize=%s";
			// Fills the three placeholders with status "-1", the current page index and the page
			// size of 10.
			url = String.format(url, "-1", index, size);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,url,params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (myReservationActivity != null) {
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String status = "";
									if (resultMap.get("status") instanceof String) {
										status = (String) resultMap.get("status");
									} else {
										status = String.valueOf((int) ((Double)resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "status = " +status);
									if (status.equals("1")) {
										/**加载第一页时,清空*/
										if (1 == index)
											dataList.clear();
										totalCount = dataList.size();
										// The reply must contain a "reserves" list, since addAll
										// on a null list throws.
										dataListTemp = (List<Map<String, Object>>) resultMap.get("reserves");
										dataList.addAll(dataListTemp);
										if (dataList.size() == 0) {
											nothingImg.setVisibility(View.VISIBLE);
										} else {
											nothingImg.setVisibility(View.GONE);
										}
										// init always sets the adapter, so this normally takes the
										// refreshData path. A new adapter is built only after
										// onDestroy has cleared the static field.
										if (mAdapter == null) {
											mAdapter = new MyReservationAdapter(myReservationActivity, dataList);
											mListView.setAdapter(mAdapter);
										} else {
											mAdapter.refreshData(dataList);
										}
										// A page with no rows leaves the size unchanged. For
										// example, 20 before and 20 after gives 20 >= 20, so
										// noMore is set. A short page, such as 5 rows, does not
										// set it; the next, empty pull does.
										if (totalCount >= dataList.size()) {
											noMore = true;
										}
									}else if (status.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(myReservationActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
												ClearPersonalData.clearPersonalData(myReservationActivity);
												myReservationActivity.finish();
												if(PersonalCenterActivity.personalCenterActivity != null){
													PersonalCenterActivity.personalCenterActivity.finish();
												}
											}
										});
									}else {
										// Steps the page back on a server-side error too, matching
										// the no-network and failure paths.
										if (index > 1) {
											index--;
										}
										String errorInfo = (String)resultMap.get("message");
										CustomToast.show(MyReservationActivity.this, R.drawable.toast_right, errorInfo);
									}
								}
							}
						}
						
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (mContext != null) {
								progress.show();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = "+msg);
							// Rolls the page back on transport failure so that page is fetched
							// again on the next pull.
							if (index > 1) {
								index--;
							}
							if (mContext != null) {
								progress.dismiss();
							}
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_title_img :
				finish();
				break;

		}
			
		
		
	}
	
	@Override
	protected void onDestroy() {
		myReservationActivity = null;
		if (mAdapter != null) {
			mAdapter.bitmapUtils.clearMemoryCache();
		}
		mAdapter = null;
		super.onDestroy();
	}

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms post runs the work after the current touch event. The footer spinner is closed
		// before a page load starts, and again if there is nothing more to load.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index = index + 1;
					getResversionList();
				} else {
					CustomToast.show(MyReservationActivity.this, R.drawable.toast_worning, "亲~没有更多预约了");
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Completes the header refresh with a label built from the current time in seconds
				// before reloading from page 1.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 1;
				noMore = false;
				getResversionList();
			}
		}, 1);
	}
}
