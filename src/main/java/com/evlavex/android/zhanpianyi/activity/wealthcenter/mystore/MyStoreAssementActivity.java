/*
 * Shows one store's reviews. A list header holds the store's name, icon and overall scores, which
 * getmstoreOverallComment loads once, and the list below is filled page by page by
 * getCheckedHomework. A pull on the header resets paging and reloads page 1. A pull on the footer
 * asks for the next page until a short page sets noMore. Both requests use the storeNo intent
 * extra. The static instance field is cleared in onDestroy, and every network callback returns
 * early once it is null.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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
 *
 */
public class MyStoreAssementActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

	//使用：MyStoreAssementActivity.myStoreAssementActivity == null 来判断该页面是否在运行
	public static MyStoreAssementActivity myStoreAssementActivity = null;
	private TextView titleText;  //标题
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private RelativeLayout rlyNothing;
	
	/**
	 * Page size shared by the first load, header refresh and footer paging.
	 */
	private static int pageSize = 20;
	/**
	 * Last page loaded successfully; it changes only in a success callback, so a failed request
	 * never advances paging.
	 */
	private int index = 1;  //页码
	/**
	 * Set when a page returns fewer rows than the limit; only a header refresh clears it.
	 */
	private boolean noMore;
	private ProgressDialog progress;
	/**
	 * Rows of all pages loaded so far; loading page 1 replaces it with a new list.
	 */
	private List<Map<String, Object>> workData;
	
	private StoreAssementAdapter storeAssementAdapter;
	/**
	 * Loads the store icon into the header, showing the default image until the download
	 * completes.
	 */
	public BitmapUtils bitmapUtils;
	
	//店铺评价
	private RatingBar shopRat;
	private TextView shopRatTv;
	private TextView deliverySpeedTv;
	private TextView ServiceTv;
	private TextView productTv;
	private ImageView storeHeadImg;
	private TextView storeNameTv;
	/**
	 * Inflated separately and added as the list header in init before setAdapter, since ListView
	 * on older Android versions only accepts headers before an adapter is set.
	 */
	private View headView;
	private String storeNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myStoreAssementActivity = this;
		setContentView(R.layout.activity_store_assement);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		
		Intent intent = this.getIntent();
		// Without an intent there is no storeNo, so the screen closes before any view is bound or
		// request sent.
		if (null == intent){
			finish();
			return;
		}
		storeNo = intent.getStringExtra("storeNo");
		findView();
		init();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("用户评价");
		findView(R.id.left_title_img).setOnClickListener(this);
		
		//list
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		rlyNothing = (RelativeLayout) findView(R.id.rly_nothing);
		headView = getLayoutInflater().inflate(R.layout.my_store_assement_top, null);
		//店铺评论
		storeHeadImg = (ImageView) headView.findViewById(R.id.store_head_img);
		storeNameTv = (TextView) headView.findViewById(R.id.store_name_tv);
		shopRat = (RatingBar) headView.findViewById(R.id.shop_rat);
		shopRatTv = (TextView) headView.findViewById(R.id.shop_rat_tv);
		deliverySpeedTv = (TextView) headView.findViewById(R.id.deliverySpeed_tv);
		ServiceTv = (TextView) headView.findViewById(R.id.Service_tv);
		productTv = (TextView) headView.findViewById(R.id.product_tv);
		
	
		
		
		
	}
	
	private void init() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		workData = new ArrayList<Map<String,Object>>();
		storeAssementAdapter = new StoreAssementAdapter(this, workData,false);
		
		mListView.addHeaderView(headView);
		mListView.setAdapter(storeAssementAdapter);
		
		// Both requests start together and are independent: the header data and page 1 of the list
		// can arrive in either order.
		getmstoreOverallComment();
		getCheckedHomework(1,pageSize);
		

		
		
	}
	
	
	

	@Override
	public void onDestroy() {
		// Clearing the static reference makes in-flight callbacks skip their UI work after this
		// screen is gone.
		myStoreAssementActivity = null;
		if (storeAssementAdapter != null) {
			// Frees the adapter's in-memory image cache along with the screen.
			storeAssementAdapter.bitmapUtils.clearMemoryCache();
		}

		storeAssementAdapter.bitmapUtils.clearMemoryCache();
		super.onDestroy();
	}
	

	/**
	 * 分页获取店铺商品评价
	 */
	private void getCheckedHomework(final int from,final int limit) {
		// When offline only a toast is shown: no dialog, no request, and index stays as it is.
		if(!XutilsHttpClient.isNetWorkAvaiable(myStoreAssementActivity)){
			CustomToast.show(myStoreAssementActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		String url = null;
		
		// Each call creates a new dialog and overwrites the field, so callbacks dismiss the dialog
		// of the latest request.
		progress = ProgressDialog.show(this,null, getString(R.string.waiting));
		progress.setCancelable(true);
		
		RequestParams params = new RequestParams();
		url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mstoreGoodsComment?storeNo=%s&pageNo=%s&pageSize=%s";
		// from fills pageNo, so pages are 1-based; the second page with the default size requests
		// pageNo=2 and pageSize=20.
		url = String.format(url, storeNo,from,limit);
		
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(myStoreAssementActivity).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(myStoreAssementActivity == null) return;
				progress.dismiss();
				Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if(resultMap == null) return;
				MyLog.v(TAG, "resultMap = " + resultMap);
				
				
				// A string "error" field is used as is; otherwise the numeric "status", parsed as
				// a Double, is cut to an int and turned into text, so 1.0 becomes "1", the only
				// success value.
				String error = "-1";
				if(resultMap.get("error") instanceof String){
					error = (String) resultMap.get("error");
				}else{
					error = String.valueOf((int)((Double)resultMap.get("status")).doubleValue());
				}
				if(error.equals("1")){
					List<Map<String,Object>> dataList = (List<Map<String,Object>>) resultMap.get("data");
					
					if(dataList == null) return;
					// Records the page just received, so the next footer pull asks for from + 1.
					index = from;
					
					// A short page marks the end. For example, 13 rows with a limit of 20, or an
					// empty page, sets noMore.
					if(dataList.size() < limit) noMore = true;  //如果是最后一页了
					// Page 1 starts a new list, so a header refresh replaces rows instead of
					// appending duplicates.
					if(index == 1){
						workData = new ArrayList<Map<String, Object>>();
					}
					JsonUtil.addList(workData, dataList);
					if(storeAssementAdapter == null){
						storeAssementAdapter = new StoreAssementAdapter(myStoreAssementActivity, workData,false);
					}
					// Later pages only push the grown list into the existing adapter. Page 1 sets
					// the adapter again and shows the empty view when no rows came back.
					if(index > 1){
						storeAssementAdapter.refreshData(workData);
					}else{
						mListView.setAdapter(storeAssementAdapter);
						storeAssementAdapter.refreshData(workData);
						storeAssementAdapter.notifyDataSetInvalidated();
						//判断数据是否为空
						if(workData.size() == 0){
							rlyNothing.setVisibility(View.VISIBLE);
						}else{
							rlyNothing.setVisibility(View.GONE);
						}
					}
				}else{
					// Failure text for this request comes from the "message" field.
					String errorInfo = (String) resultMap.get("message");
					CustomToast.show(myStoreAssementActivity, R.drawable.toast_worning, errorInfo);
				}
				
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if(myStoreAssementActivity == null) return;
				// Shows the dialog created before the request was sent.
				progress.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if(myStoreAssementActivity == null) return;
				progress.dismiss();
			}
		});
		

	}
	/**
	 * 获取店铺评价把星星
	 */
	private void getmstoreOverallComment() {
		MyLog.v(TAG, "getMicroStoreDetails()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		
		String url = null;
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type","application/json");
		url = "http://203.0.113.10:80/mobile/api/v1/mcomment/mstoreOverallComment?storeNo=%s";
		url = String.format(url,storeNo);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG,responseInfo.result);
				if(myStoreAssementActivity == null) return;
				
				Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
				if(resultMap == null) return;
				
				// Here status is always read as a number, truncated to an int; 1 means success.
				int error = (int) ((Double) resultMap.get("status")).doubleValue();
				
				if(error == 1){
					@SuppressWarnings("unchecked")
					Map<String,Object> dataObj = (Map<String, Object>) resultMap.get("obj");
					if (dataObj==null) return;
					// The scores arrive as Doubles and are shown as text through string
					// concatenation, so 4.0 appears as "4.0". averageScope also sets the star bar
					// through starnumber.
					double averageScope=(Double) dataObj.get("averageScope");
					double deliveryService=(Double) dataObj.get("deliveryService");
					double productService=(Double) dataObj.get("productService");
					double wellService=(Double) dataObj.get("wellService");
					String storeName=(String) dataObj.get("storeName");
					String storeIconUrl=(String) dataObj.get("storeIconUrl");
					

					storeNameTv.setText(storeName);
					shopRat.setRating(starnumber((float)averageScope));
					shopRatTv.setText(averageScope+"");
					deliverySpeedTv.setText(deliveryService+"");
					ServiceTv.setText(wellService+"");
					productTv.setText(productService+"");
					bitmapUtils.display(storeHeadImg, storeIconUrl);
					
										
					
				}else{
					// Failure text for this request comes from "resultMsg", unlike the list
					// request.
					String errorInfo = (String) resultMap.get("resultMsg");
					MyLog.v(TAG, "errorInfo = " + errorInfo);
					CustomToast.show(myStoreAssementActivity,R.drawable.toast_error, errorInfo);
				}
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if(myStoreAssementActivity == null) return;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if(myStoreAssementActivity == null) return;
			}
		});
		
	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1 ms delay moves the work to a later pass of the UI message loop instead of running
		// it inside the pull callback.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The footer animation ends before the check, so it stops whether or not another
				// page is requested.
				mPullToRefreshView.onFooterRefreshComplete();
				if(!noMore){
					getCheckedHomework(index + 1,MyStoreAssementActivity.pageSize);
				}else{
					CustomToast.show(myStoreAssementActivity, R.drawable.toast_worning,getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh label shows the current time, passed in seconds.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis()/1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Paging state is reset before page 1 is requested, so the footer can load further
				// pages again.
				index = 1;
				noMore = false;
				getCheckedHomework(1,MyStoreAssementActivity.pageSize);
			}
		}, 1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Rounds a score up to the next half star within (0, 5]: 3.2 gives 3.5, 4.0 stays 4.0 and 4.01
	 * gives 4.5. Zero, negative values, values above 5 and NaN all give 0.
	 */
	public float starnumber(float m){
		float startNum = 0f;
		if(m>0f&&m<=0.5){
			startNum = 0.5f;
		}else if(m>0.5&&m<=1.0){
			startNum = 1.0f;
		}else if(m>1.0&&m<=1.5){
			startNum = 1.5f;
		}else if(m>1.5&&m<=2.0){
			startNum = 2f;
		}else if(m>2.0&&m<=2.5){
			startNum = 2.5f;
		}else if(m>2.5&&m<=3.0){
			startNum = 3f;
		}else if(m>3.0&&m<=3.5){
			startNum = 3.5f;
		}else if(m>3.5&&m<=4.0){
			startNum = 4f;
		}else if(m>4.0&&m<=4.5){
			startNum = 4.5f;
		}else if(m>4.5&&m<=5.0){
			startNum = 5f; 
		}else{
			startNum = 0f;
		}
		return startNum;
	}
}
