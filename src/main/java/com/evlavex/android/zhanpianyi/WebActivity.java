/*
 * Shows a web page whose title and URL arrive as intent extras, with JavaScript on and zoom
 * optional. Without a network, or when a load reports an error, the WebView is hidden behind an
 * error panel, and tapping that panel reloads the URL. HelloWebViewClient keeps navigation inside
 * the view and shows a progress dialog from page start to page finish. It uses loadFailed to keep
 * the error panel up after a failed load. The static self reference is set in onCreate and cleared
 * in onDestroy, and the client checks it before touching the dialog.
 */
package com.evlavex.android.zhanpianyi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

public class WebActivity extends BaseBackActivity implements View.OnClickListener {

	// data ########################################################
	private final static String TAG = WebActivity.class.getSimpleName();

	/**
	 * Static reference to the live instance; it is null before onCreate and after onDestroy.
	 */
	public static WebActivity self = null;
	private WebView webView;
	private ViewGroup webViewError;
	private TextView titleTV;

	private String title;
	private String url;
	/**
	 * Read from the back extra; it lets the back button rewind the whole history instead of
	 * closing.
	 */
	private boolean canBack;

	private Dialog dialog;
	private boolean loadFailed;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.activity_web);
		self = this;
		canBack = false;

		// Created before the URL check, so onDestroy finds it even when the activity finishes at
		// once.
		dialog = new Dialog(self, R.style.Theme_billing_dialog);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		boolean isComplete = intent.getBooleanExtra("complete", false);
		canBack = intent.getBooleanExtra("back", false);
		boolean zoomAble = intent.getBooleanExtra("zoom", false);
		MyLog.v(TAG, "title = " + title);
		MyLog.v(TAG, "url = " + url);
		MyLog.v(TAG, "zoomAble = " + zoomAble);
		MyLog.v(TAG, "isComplete = " + isComplete);

		// A null or empty URL closes the screen before any view is bound.
		if (url == null || "".equals(url)) {
			finish();
			return;
		}
		titleTV = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		webViewError = (ViewGroup) findViewById(R.id.webView_error);
		webViewError.setOnClickListener(this);
		webView.setVisibility(View.VISIBLE);
		webViewError.setVisibility(View.GONE);

		titleTV.setText(title);
		webView.getSettings().setJavaScriptEnabled(true);
		if (zoomAble) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		webView.setWebChromeClient(new WebChromeClient());
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			webView.setVisibility(View.GONE);
			webViewError.setVisibility(View.VISIBLE);
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			webView.loadUrl(url);
			webView.setWebViewClient(new HelloWebViewClient());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// webView is still null here when onCreate returned early on a missing URL.
		if (webView != null) {
			webView.clearCache(true);
			webView.destroy();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		self = null;
		super.onDestroy();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.v(TAG, "shouldOverrideUrlLoading()");
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MyLog.v(TAG, "onPageStarted()");
			loadFailed = false;
			if (dialog != null && self != null && !dialog.isShowing()) {
				dialog.setContentView(R.layout.progressbarcir);
				dialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MyLog.v(TAG, "onPageFinished()");
			// Skipped after an error, so the finish callback does not uncover a failed page.
			if (!loadFailed) {
				webView.setVisibility(View.VISIBLE);
				webViewError.setVisibility(View.GONE);
			}
			if (dialog != null && dialog.isShowing() && self != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.v(TAG, "onReceivedError()");
			loadFailed = true;
			webView.setVisibility(View.GONE);
			webViewError.setVisibility(View.VISIBLE);
			CustomToast.show(WebActivity.this, R.drawable.toast_worning, "页面加载失败...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLog.v(TAG, "onKeyDown()");
		boolean result = false;
		// Only the back key is handled: it steps back one page and returns true, or finishes when
		// there is no history; any other key returns false.
		MyLog.v(TAG, "count = " + webView.getChildCount());
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮的时候判断有没有上一页
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				result = true;
			} else {
				finish();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// With canBack set and history present, goBack repeats until the first page is
			// reached. Otherwise there is no break here, so control falls into the complete case,
			// which finishes.
			if (canBack) {
				if (webView.canGoBack()) {
					MyLog.v(TAG, "canGoBack()");
					while (webView.canGoBack()) {
						webView.goBack();
					}
					break;
				}
			}

		case R.id.complete:
			finish();
			break;

		case R.id.webView_error:
			// Retries the original URL and installs a new client, so the progress and error
			// handling resume.
			webView.loadUrl(url);
			webView.setWebViewClient(new HelloWebViewClient());
			break;
		default:
			break;

		}
	}
}
