/*
 * Shows a hotel's name, service text, description and tag chips for the "HotelID" intent extra.
 * onCreate injects the views, sets up the tag WebView with zoom off and JavaScript on, then
 * requests the hotel info. When the reply's status is "1", the "hotelinfo" object fills the text
 * views, and getSplitTags turns its comma-separated tags into HTML for the WebView. onDestroy
 * clears the self-reference, so callbacks that arrive after that return early.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.Map;

public class HotelDetailInformationActivity extends BaseBackActivity {

	private HotelDetailInformationActivity hotelDetailInformationActivity;
	ScrollView scrollView;
	String hotelID;
	@ViewInject(R.id.introduce)TextView introduceTextView;
	@ViewInject(R.id.service)TextView serviceTextView;
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.tags_webview)WebView tagsWebview;
	/**
	 *  标签背景色，按顺序循环使用
	 */
	String[] splitTagsBg = { "#DAF2B1", "#F9D8E6", "#D8F2F9" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_introduce_activity);
		hotelID = getIntent().getStringExtra("HotelID");
		
		hotelDetailInformationActivity = this;
		
		initUIBegin();
		scrollView = (ScrollView) findViewById(R.id.detial_introduce_scrollview);

		WebSettings settings = tagsWebview.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);

		getDetailInfo();
	}
	/**
	 * Turns "WiFi,,Parking" into two styled chips. An empty piece adds nothing but still uses up
	 * its index, so "Parking", at index 2, gets the third colour. Tag text is HTML-encoded, so
	 * characters such as "<" show as text. Null or empty input gives "".
	 */
	public String getSplitTags(String tags) {
		if (!TextUtils.isEmpty(tags)) {
			String[] splitTags = tags.split(",");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < splitTags.length; i++) {
				if (!TextUtils.isEmpty(splitTags[i])) {
					sb.append(String
									.format(
											"<a style=\"background:%s; margin-top:5px; margin-right:5px; display:inline-block; padding:5px; \"><font color='#717171'>%s</font></a>&nbsp;&nbsp;&nbsp;",
											splitTagsBg[i % 3], TextUtils.htmlEncode(splitTags[i])));
				}
			}
			LogUtils.i("king------>" + sb.toString());
			return sb.toString();
		} else {
			return "";
		}
	}
	private TextView titleView;
	private void initUIBegin() {

		// ---- title
		ViewUtils.inject(this);
		titleView = (TextView) findView(R.id.title_text);
		// A placeholder title; a successful reply replaces it with the hotel's name.
		titleView.setText("酒店信息");
		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpBack();
					}
				});
	}
	/**
	 * Returns after a toast when there is no network; otherwise it sends a GET with the hotel ID
	 * as the last path segment.
	 */
	private void getDetailInfo() {
		if (!XutilsHttpClient
				.isNetWorkAvaiable(hotelDetailInformationActivity)) {
			CustomToast.show(hotelDetailInformationActivity,
					R.drawable.toast_worning, getResources().getString(
							R.string.please_check_network));
			return;
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/hotel/info/%s";
			url = String.format(url, hotelID);
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (hotelDetailInformationActivity == null) {
							return;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (hotelDetailInformationActivity == null) {
							return;
						}
						String error;// 状态
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (resultMap == null) {
							return;
						}
						// "status" may be text or a JSON number parsed as Double; casting to int
						// turns 1.0 into "1".
						if (resultMap.get("status") instanceof String) {
							error = (String) resultMap.get("status");
						} else {
							error = String.valueOf((int) ((double) (Double) resultMap
									.get("status")));
						}
						MyLog.v(TAG, "error = " + error);
						String errno;// 错误号 错误代码

						if (error.equals("1")) {// 请求成功

							// The keys "hotelname", "service", "content" and "tags" must all be
							// non-null, or toString throws inside the callback.
							Map<String, Object> hotelinfoMap = (Map<String, Object>) resultMap
									.get("hotelinfo");

							titleView.setText(hotelinfoMap.get("hotelname")
									.toString());
							serviceTextView.setText(hotelinfoMap.get("service")
									.toString());
							introduceTextView.setText(hotelinfoMap.get(
									"content").toString());
							// With no base URL, the generated HTML loads as UTF-8 text/html.
							tagsWebview
							.loadDataWithBaseURL(
									null,
									getSplitTags(hotelinfoMap.get("tags")
											.toString()),
									"text/html", "utf-8", null);
							

						} else {// 请求失败，errno包含错误号
							errno = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (hotelDetailInformationActivity == null) {
							return;
						}
					}
				});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		hotelDetailInformationActivity = null;
		super.onDestroy();
	}
}
