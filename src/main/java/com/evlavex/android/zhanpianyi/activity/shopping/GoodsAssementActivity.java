/*
 * Shows a product's user reviews as a paged list. A footer pull loads more, and a header pull
 * reloads from the first page. Every load goes through getCheckedHomework, which sends a GET with
 * the product number from the launching intent, a page number and a page size. It then appends the
 * returned rows to workData, or replaces workData for page 1. index holds the last page that
 * loaded, and noMore stops further footer loads once a short or empty page arrives.
 */
package com.evlavex.android.zhanpianyi.activity.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.StoreAssementAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户评价
 * */
public class GoodsAssementActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Non-null only between onCreate and onDestroy. The network callbacks check it before touching
	 * the dialog or any view.
	 */
	public static GoodsAssementActivity goodsAssementActivity;
	
	private TextView titleText;
	
	private PullToRefreshView mPullToRefreshView;

	private ListView mListView;
	private StoreAssementAdapter storeAssementAdapter;
	private ProgressDialog progress;
	
	private RelativeLayout rlyNothing;
	
	// 分页显示
	private static int pageSize = 20;
	/**
	 * Set when a page holds fewer rows than the page size, or none. Only a header refresh clears
	 * it.
	 */
	private boolean noMore;
	private int index = 1;
	
	private String goodNo;
	
	private List<Map<String, Object>> workData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsAssementActivity = this;
		setContentView(R.layout.activity_store_assement);
		
		Intent intent = getIntent();
		// With no intent there is no product number, so the screen closes without building views
		// or loading.
		if(intent == null){
			finish();
		}else{
			goodNo = intent.getStringExtra("goodNo");
			findView();
			init();
		}
	}
	
	private void findView() {

		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("用户评价");
		
		findView(R.id.left_title_img).setOnClickListener(this);
		
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		
		rlyNothing = (RelativeLayout) findView(R.id.rly_nothing);		
	}
	
	private void init(){
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		workData = new ArrayList<Map<String,Object>>();
		storeAssementAdapter = new StoreAssementAdapter(this, workData, true);
		mListView.setAdapter(storeAssementAdapter);

		// The adapter is already attached to the empty list, so the list is valid before any reply
		// comes back.
		getCheckedHomework(1, pageSize);
	}
	
	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so any reply that arrives later skips all UI work.
		goodsAssementActivity = null;
		if (storeAssementAdapter !=  null) {
			// Frees the adapter's cached images for this screen.
			storeAssementAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}
	
	/**
	 * 分页获取商品评价列表
	 * */
	private void getCheckedHomework(final int from, final int limit) {
		
		// With no network only a toast appears. index and noMore stay as they were, so the next
		// pull asks for the same page again.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)){			
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			
			RequestParams params = new RequestParams();

			String url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mgoodsComment?goodsNo=%s&pageNo=%s&pageSize=%s";
			url = String.format(url, goodNo,from, limit);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, 
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(goodsAssementActivity != null){
								progress.dismiss();
								
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
									if (resultMap != null) {

										MyLog.v(TAG, "resultMap = " + resultMap);
										String error;
										// The status arrives either as a string under "error" or
										// as a JSON number under "status", which the parser yields
										// as a Double. For example, 1.0 becomes "1" through the
										// int cast.
										if (resultMap.get("error") instanceof String) {
											error = (String) resultMap.get("error");
										} else {
											error = String.valueOf((int)((Double) resultMap.get(
													"status")).doubleValue());
										}

										if (error.equals("1")) {
											
											List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
												if (dataList != null) {
													// With limit 20, a page of 20 rows lets loading go
													// on, while 7 or 0 rows set noMore. A last page of
													// exactly 20 leaves noMore false, so one more footer
													// pull fetches an empty page before loading stops.
													if (dataList.size() == 0 || dataList.size()%limit != 0) {
														noMore = true;
													}
													// index changes only here, after a page with a data
													// list arrives. A failed or rejected request leaves
													// the next footer pull asking for the same page.
													index = from;

													if (index == 1) {
														// Page 1 starts a fresh list, so a header refresh
														// drops the rows loaded before it.
														workData = new ArrayList<Map<String, Object>>();
													}
													JsonUtil.addList(workData, dataList);

													if (storeAssementAdapter == null) {
														storeAssementAdapter = new StoreAssementAdapter(goodsAssementActivity, workData, true);
													}

													// Later pages only push the grown list into the
													// adapter. Page 1 also reattaches the adapter and
													// shows rlyNothing when no reviews came back.
													if (index > 1) {
														storeAssementAdapter.refreshData(workData);
													} else {
														mListView.setAdapter(storeAssementAdapter);
														storeAssementAdapter.refreshData(workData);
														storeAssementAdapter.notifyDataSetInvalidated();
														if (workData.size() == 0) {
															rlyNothing.setVisibility(View.VISIBLE);
														} else {
															rlyNothing.setVisibility(View.GONE);
														}
													}
												}
										} else {
											// A status other than "1" shows the server's message
											// text and leaves the list and paging unchanged.
											String errorInfo = (String) resultMap.get("message");
											CustomToast.show(goodsAssementActivity, R.drawable.toast_worning, errorInfo);
										}
									} 
								}
  						}
					
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
								if(goodsAssementActivity != null){
									progress.show();
								}
							}
						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if(goodsAssementActivity != null){
								// A failed request only closes the dialog, so the list and paging
								// state stay as they were.
								progress.dismiss();
							}
							
						}
					});
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posted with a 1 ms delay, so the work runs after the pull view's callback returns. The
		// footer is marked complete before the next request starts.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();

				// index advances only once the next page has loaded, so the page number stays in
				// step with the rows loaded.
				if (!noMore) {
					getCheckedHomework(index + 1, pageSize);
				} else {
					CustomToast.show(GoodsAssementActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
					}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Passes the current time in seconds through Const.convert to build the "updated
				// at" label.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				
				// Resetting noMore lets footer pulls load again after an earlier short page.
				index = 1;
				noMore = false;
				getCheckedHomework(1, pageSize);
			}
		}, 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.left_title_img: finish(); break;
			}		
	}
}
