/*
 * Shows a paged list of rebate records for one store, fetched over HTTP with the user's token sent
 * as a header. onCreate reads the store id, name, logo and type from the launching Intent, then
 * requests page 1. Pulling the header resets to page 1 and refetches. Pulling the footer fetches
 * the next page unless the last page has been reached. Successful pages are added to
 * rebatedataList and handed to the adapter; when a request fails or the network is unreachable,
 * the page index is rolled back so the next footer pull asks for the same page again.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.adapter.AngleShareDetailAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AngelShareDetailActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private List<Object> mData = new ArrayList<>();
	private AngleShareDetailAdapter adapter;
	/**
	 * Set in onCreate and nulled in onDestroy; the success callback checks it so that a response
	 * arriving after the screen is destroyed does not touch its views.
	 */
	private AngelShareDetailActivity angelShareDetailActivity;
	private BitmapUtils bitmapUtils;

	private TextView titleText,storeNameView;
	private String storeid,storename,token,storelogo;
	private int totalCount,storeId,storeType;
	private ImageView arrowImg;
	private CircleImageView rebateStoreImg;
	private RelativeLayout shareAngleRel;
	private ListView mListView;
	/**
	 * index is the 1-based page number sent as pageIndex. size is sent as pageSize and is also
	 * compared with each returned page to detect the last page.
	 */
	private int index = 1;
	private int size = 10;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set when a page returns fewer than size rows; only a header refresh clears it again.
	 */
	private boolean noMore;
	private LinearLayout nothingLinear;
	private LinearLayout angelShareLL;
	private List<Map<String,Object>> rebatedataList = new ArrayList<Map<String,Object>>();
	/**
	 * Holds just the most recent page, so its size tells whether the server has more rows.
	 */
	private List<Map<String,Object>> rebatedataListTemp = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_angel_share_detail);
		
		angelShareDetailActivity = this;
		bitmapUtils = new BitmapUtils(this);
		findView();
		token = CommonSettingProvider.MainSet.getToken(angelShareDetailActivity);
		// The token is read before the first request because every request sends it in a header.
		getRebateDetial(token);
	}
	
	@Override
	protected void onDestroy() {
		angelShareDetailActivity = null;
		super.onDestroy();
	}
	
	private void findView() {
		Intent intent = getIntent();
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("返利详情");
		
		rebateStoreImg = (CircleImageView) findView(R.id.rebate_store_img);
		arrowImg = (ImageView) findView(R.id.share_angle_detial_arrow);
		shareAngleRel = (RelativeLayout) findView(R.id.share_angle_rel);
		mListView = (ListView) findView(R.id.activity_angel_share_detail_lv);
		shareAngleRel.setOnClickListener(this);
		storeNameView = (TextView) findView(R.id.angledetial_store_name);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		storeid = intent.getStringExtra("storeid");
		// The extra is parsed through Float and truncated, so a value such as "12.0" becomes 12.
		// The extra must be present and numeric, or the parse throws.
		storeId = (int) Float.parseFloat(storeid);
		nothingLinear = (LinearLayout) findView(R.id.nothing_linear);
		
		storename = intent.getStringExtra("storename");
		storelogo = intent.getStringExtra("storelogo");
		// Like storeid, the type may arrive as "2.0" and is truncated to 2.
		storeType = (int) Double.parseDouble(intent.getStringExtra("storeType"));
		storeNameView.setText(storename);
		
		// Only store type 1 opens a store detail page, so only it shows the arrow
		if(storeType == 1) {
			arrowImg.setVisibility(View.VISIBLE);
		} else if(storeType == 2) {
			arrowImg.setVisibility(View.GONE);
		}
		
		// The same drawable is used while the logo loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.toxiang);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.toxiang);
		bitmapUtils.display(rebateStoreImg, storelogo);
	}

	private void getRebateDetial(String token) {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			// A footer pull increments index before calling here, so the index is undone to retry
			// that page. The floor of 1 keeps page 1 valid.
			if (index > 1) {
				index--;
			}
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("token",token);
			String url = "http://203.0.113.10:80/mobile/api/v1/angel/invited/store/%s/type/%s/rebates?pageIndex=%s&pageSize=%s";
			// With index 2 and size 10, the query ends in pageIndex=2&pageSize=10.
			url = String.format(url,storeId+"",storeType,index,size);
			
			MyLog.v(TAG,"url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG,responseInfo.result);
					if (angelShareDetailActivity != null) {
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error;
							// status may be a String or a number. A number is cast to double and
							// truncated, so 1.0 becomes "1" and can be matched against the string
							// cases below.
							if(resultMap.get("status")instanceof String){
								error = (String) resultMap.get("status");
							}else{
								error = String.valueOf((int)((double)resultMap.get("status")));
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								// Page 1 replaces the accumulated rows, so a header refresh does
								// not duplicate them.
								if(1 == index) {
									rebatedataList.clear();
								}
								
								rebatedataListTemp = (List<Map<String, Object>>) resultMap.get("rebates");

								rebatedataList.addAll(rebatedataListTemp);
								
								// The empty view depends on all accumulated rows, not just the
								// latest page.
								if(rebatedataList.size() == 0) {
									nothingLinear.setVisibility(View.VISIBLE);
								} else {
									nothingLinear.setVisibility(View.GONE);
								}
								
								// The adapter is created on the first successful response; later
								// responses pass it the same growing list.
								if(adapter == null) {
									adapter = new AngleShareDetailAdapter(angelShareDetailActivity,rebatedataList);
									mListView.setAdapter(adapter);
								} else {
									adapter.refreshData(rebatedataList);
								}
								
								// For example, 7 rows with size 10 set noMore, and later footer
								// pulls stop fetching.
								if (rebatedataListTemp.size() < size) {
									noMore = true;
								}
								
							}else if(error.equals("-1")){
							
									// Confirming the dialog clears the personal data and closes
									// this screen, plus the two parent screens if their static
									// references are still set.
									final AlertDialogUI builder = new AlertDialogUI(
											angelShareDetailActivity);
									builder.setMessage(getResources().getString(
											R.string.cleanPerson));
									builder.setPositiveButton("确定",
											new View.OnClickListener() {
				
												@Override
												public void onClick(View v) {
													builder.dismiss();
													ClearPersonalData
															.clearPersonalData(angelShareDetailActivity);
													angelShareDetailActivity.finish();
													
													if(AngelShareActivity.angelShareActivity!=null){
														AngelShareActivity.angelShareActivity.finish();
													}
													if(WealthCenterActivity.wealthCenterActivity!=null){
														WealthCenterActivity.wealthCenterActivity.finish();
													}
												}
											});
							}else {
								// Any other status rolls back the page and shows the server's
								// message.
								if (index > 1) {
									index--;
								}
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(AngelShareDetailActivity.this,
										R.drawable.toast_right, errorInfo);
							}
						}
					}
				}
				@Override
				public void onStart() {
					MyLog.v(TAG,"onStart()");
					if (angelShareDetailActivity == null) {
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG,"onFailure() : msg = " + msg);
					// A transport failure also undoes the footer's increment, so the same page is
					// retried.
					if (index > 1) {
						index--;
					}
					if (angelShareDetailActivity == null) {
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
			case R.id.share_angle_rel:
				// Only type 1 opens the merchant screen, passing the integer storeId.
				if(storeType == 1) {
					Intent intent = new Intent(angelShareDetailActivity,MerchantsActivity.class);
					intent.putExtra("storeId", storeId);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs on the view's message queue after 1 ms. It ends the footer animation first, then
		// fetches the next page only while noMore is false.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if(!noMore){
    				index++;
    				getRebateDetial(token);
    			} 			
			}
		}, 1L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Restarting at page 1 with noMore cleared lets footer paging resume. The page 1
				// response then clears the old rows.
				index = 1;
				noMore = false;
				getRebateDetial(token);
			}
		}, 1L);
	}
}
