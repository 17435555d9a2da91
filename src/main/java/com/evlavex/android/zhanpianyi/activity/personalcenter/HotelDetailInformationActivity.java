/*
 * Shows one hotel's details. onCreate binds the title and two text views in findView, reads the
 * HotelID extra, then GetHotelDetailInfo sends a GET carrying the stored token and, when the
 * reply's status is "1", fills the title, service and introduction text from its hotelinfo object.
 * The static hotelDetailInformationActivity field is set in onCreate and cleared in onDestroy, and
 * onSuccess only acts while it is non-null, so a reply that arrives after the screen is destroyed
 * is dropped. findView must run before the request because the callback writes into the views it
 * binds.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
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
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.Map;

public class HotelDetailInformationActivity extends BaseBackActivity {
	private Context mContext;
	public static HotelDetailInformationActivity hotelDetailInformationActivity;
	private TextView title;
	
	String hotelID;
	
	private RelativeLayout shebei_biaoqian;
	private TextView shebei_root_new;
	private TextView titleText;
	private TextView service;
	private TextView introduce;
	private WebView tags_webview;
	private TextView hotel_introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		hotelDetailInformationActivity = this;
		setContentView(R.layout.hotel_detail_introduce_activity);
		findView();
		// If the extra is absent, hotelID is null and String.format puts the text "null" into the
		// request path.
		hotelID = getIntent().getStringExtra("HotelID");
		GetHotelDetailInfo();
	}

	private void findView() {		
		// 标题
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("酒店信息");	
		// All three views share this listener, but onClick only handles left_title_img, so taps on
		// service and introduce fall to the default branch and do nothing.
		findView(R.id.left_title_img).setOnClickListener(this);
		service =(TextView)findView(R.id.service);
		introduce =(TextView)findView(R.id.introduce);
		service.setOnClickListener(this);
		introduce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	private void GetHotelDetailInfo() {
		// Without a network a warning toast is shown, no request is made, and the views keep their
		// layout text apart from the title.
		if (!XutilsHttpClient.isNetWorkAvaiable(HotelDetailInformationActivity.this)) {
			CustomToast.show(HotelDetailInformationActivity.this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			String token = CommonSettingProvider.MainSet
					.getToken(mContext);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);

			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/info/%s";
			url = String.format(url, hotelID);
			
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (hotelDetailInformationActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// The code expects status to be either a String or a Double; a
									// Double is truncated to int so that 1.0 becomes "1" and
									// matches the check below.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										
										// hotelinfo is read as a nested map; prefixing with ""
										// turns a missing key into the text "null" instead of
										// throwing.
										Map<String,Object> hotelinfo =(Map<String, Object>) resultMap.get("hotelinfo");
										 titleText.setText(""+hotelinfo.get("hotelname"));
										 service.setText(""+hotelinfo.get("service"));
										 introduce.setText(""+hotelinfo.get("content"));
									} else {
										// Any other status shows the server's message in a toast.
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(
												hotelDetailInformationActivity,
												R.drawable.toast_right,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (hotelDetailInformationActivity == null) {

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG,
									"onFailure() : msg = " + msg
											+ "****error-->"
											+ error.getExceptionCode() + "***"
											+error.getStackTrace());
							if (hotelDetailInformationActivity == null) {

							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared here so callbacks that finish later see null and skip
		// their work.
		hotelDetailInformationActivity = null;
		super.onDestroy();
	}
}
