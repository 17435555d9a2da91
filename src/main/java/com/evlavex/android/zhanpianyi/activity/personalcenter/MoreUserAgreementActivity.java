/*
 * Shows the user agreement page in a WebView. onCreate sets the layout, findView sets the title
 * and back button, and init configures the WebView and loads the agreement page. The WebView uses
 * MyWebViewClient, which keeps link navigation inside the WebView and hands mailto links to the
 * system's send intent. The back arrow finishes the activity through onClick.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

/**
 * 更多\用户协议界面
 * 
 */
public class MoreUserAgreementActivity extends BaseBackActivity implements
		View.OnClickListener {

	private TextView titleText;
	private WebView UseraggrementWebView;
	private String UseraggrementURL;
	/**
	 * Points to this activity from onCreate until onDestroy, where it is set to null.
	 */
	private MoreUserAgreementActivity moreUserAgreementActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		moreUserAgreementActivity = this;
		findView();
		init();

	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("乐分享用户协议");
		findView(R.id.left_title_img).setOnClickListener(this);
		findView(R.id.user_agreement_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		UseraggrementURL = "http://www.app-site.example/html/userterm.html";
		// init looks the WebView up by id and keeps the reference used for all settings and
		// loading below.
		UseraggrementWebView = (WebView) findViewById(R.id.user_agreement_webview);
		UseraggrementWebView.getSettings().setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and uses the network only when there is none.
		UseraggrementWebView.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		UseraggrementWebView.getSettings().setAppCacheEnabled(true);
		UseraggrementWebView.getSettings().setBuiltInZoomControls(false); // 隐藏缩放控件
		UseraggrementWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		UseraggrementWebView.getSettings().setSupportZoom(true); // 可以缩放
		UseraggrementWebView.getSettings().setLoadsImagesAutomatically(true);
		UseraggrementWebView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		UseraggrementWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		UseraggrementWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留出空间，滚动条覆盖在网页上
		UseraggrementWebView.setWebViewClient(new WebViewClient());
		// Replaces the plain WebViewClient set on the line above, so only MyWebViewClient handles
		// navigation.
		UseraggrementWebView.setWebViewClient(new MyWebViewClient());
		UseraggrementWebView.loadUrl(UseraggrementURL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		}
	}

	/*
	 * 处理邮件URL请求
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps only the text after "mailto:" and passes it as the single recipient of a
			// text/plain ACTION_SEND intent.
			if (url.startsWith("mailto")) {
				url = url.substring(url.indexOf("mailto:") + "mailto:".length());
				Intent sendIntent = new Intent();
				sendIntent.setAction("android.intent.action.SEND");
				sendIntent.putExtra("android.intent.extra.EMAIL",
						new String[] { url });
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			} else {
				view.loadUrl(url);
			}
			// Returning true stops the WebView's own handling, which is why the non-mail branch
			// loads the URL itself.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		moreUserAgreementActivity = null;
		super.onDestroy();
	}
}
