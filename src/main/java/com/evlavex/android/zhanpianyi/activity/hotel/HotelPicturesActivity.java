/*
 * Shows a grid of photos for one hotel. onCreate reads the hotel ID from the "HotelID" extra,
 * injects the views and takes the inner GridView out of the pull-to-refresh wrapper. It then calls
 * getPictures, which GETs the picture list with the saved token and, on a status of "1", binds the
 * list to the grid through a new PictureGridViewAdapter. onDestroy nulls the self reference
 * checked by the callbacks and calls clearMemoryCache through the adapter when one exists.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.PictureGridViewAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.List;
import java.util.Map;

/**
 * 酒店相册
 */
public class HotelPicturesActivity extends BaseBackActivity{
	/**
	 * Set in onCreate and nulled in onDestroy; the callbacks check it so that a late response does
	 * not update a destroyed screen.
	 */
	private HotelPicturesActivity hotelPicturesActivity;
	private TextView titleText;
	String hotelID;
	// 酒店展示照片列表
	private List<Map<String, Object>> hotelPicturesList;  
	
	PullToRefreshGridView ptrGridView;
	GridView image_list;
	PictureGridViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_imagegrid_activity);
		hotelPicturesActivity = this;
		
		hotelID = getIntent().getStringExtra("HotelID");
		
		initUIBegin();
		
		// Must run after setContentView and before getPictures, because the success callback sets
		// the adapter on image_list.
		ptrGridView = (PullToRefreshGridView) findViewById(R.id.ptr_gridview);
		image_list = ptrGridView.getRefreshableView();
		// 获取酒店图片
		getPictures();
	}
	
	private void initUIBegin() {
		ViewUtils.inject(this);

		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("酒店展示图");
		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpBack();
					}
				});
	}
	
	private void getPictures() {
		
		// Without a network connection only a toast is shown and no request is made.
		if(XutilsHttpClient.isNetWorkAvaiable(hotelPicturesActivity)){
			String token = CommonSettingProvider.MainSet.getToken(this);
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/picture/%s";
			// The hotel ID becomes the last path segment; a missing extra is inserted as the text
			// "null".
			url = String.format(url, hotelID);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(hotelPicturesActivity != null){
						MyLog.v(TAG, "result = " + responseInfo.result);
						
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						
						if(resultMap != null){
							String status;
							// Same status handling as the order screen: a numeric status such as
							// 1.0 is cast through int to "1".
							if(resultMap.get("status") instanceof String){
								status = (String) resultMap.get("status");
							}else{
								status = String.valueOf((int)((Double)resultMap.get("status")).doubleValue());
							}
							
							MyLog.v(TAG, "error = " + status);
							
							if(status.equals("1")){
								// Each successful response creates a new adapter that replaces any
								// earlier one on the grid.
								hotelPicturesList = (List<Map<String, Object>>) resultMap.get("hotelPictures");
								
								mAdapter = new PictureGridViewAdapter(hotelPicturesActivity, hotelPicturesList);
								
								image_list.setAdapter(mAdapter);
								
							}else{
								// Any other status shows the server's "message" text in a toast.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(hotelPicturesActivity,
										R.drawable.toast_right, errorInfo);
							}
						}
						
					}
				}


				@Override
			    public void onStart(){
					MyLog.i(TAG, "onStart ---------->onStart");
					if(hotelPicturesActivity == null){
						
					}
				}


				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure shows a toast only while the activity still exists.
					MyLog.i(TAG, "error ----------->onFailure---->"+msg);
					if(hotelPicturesActivity != null){
						CustomToast.show(hotelPicturesActivity, R.drawable.toast_worning, "获取酒店图片失败");
					}
					if(hotelPicturesActivity == null){
						
					}
				}});
			
		}else{
			CustomToast.show(hotelPicturesActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		hotelPicturesActivity = null;
		// mAdapter is null if no successful response arrived, hence the check before
		// clearMemoryCache.
		if(mAdapter != null){
			mAdapter.bu.clearMemoryCache();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
}
