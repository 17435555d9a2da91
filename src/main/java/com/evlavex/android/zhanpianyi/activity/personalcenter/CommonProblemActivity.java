/*
 * Shows a web page from the intent's "url" extra under the intent's "title" extra. onCreate reads
 * the extras first so that findView can set the title, and then init configures the WebView and
 * loads the page. MyWebViewClient keeps ordinary links inside the WebView and hands mailto links
 * to a send intent. It also shows a cancelable progress dialog while each page loads.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

public class CommonProblemActivity extends BaseBackActivity implements
		android.view.View.OnClickListener {
	private TextView titleText;

	private ProgressDialog progress;
	private String titleString;
	private String commonProblemURL;
	private WebView commonProblemWebView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_problem);
		loadData();
		findView();
		init();
	}

	private void loadData() {
		titleString = getIntent().getExtras().getString("title");
		commonProblemURL = getIntent().getExtras().getString("url");
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText(titleString);
		findView(R.id.left_title_img).setOnClickListener(this);
		findView(R.id.common_problem_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		commonProblemWebView=(WebView) findViewById(R.id.common_problem_webview);
		//支持javascript
		commonProblemWebView.getSettings().setJavaScriptEnabled(true); 
		commonProblemWebView.getSettings().setAppCacheEnabled(true);
		// 设置缓存
		commonProblemWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		commonProblemWebView.getSettings().setBuiltInZoomControls(false);

		commonProblemWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		commonProblemWebView.getSettings().setSupportZoom(true);
		commonProblemWebView.getSettings().setLoadsImagesAutomatically(true);
		commonProblemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    // 设置编码格式
		commonProblemWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		commonProblemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		commonProblemWebView.setWebViewClient(new WebViewClient()); 
		 // This replaces the plain client set on the line above, so only MyWebViewClient handles
		 // navigation and page events.
		 commonProblemWebView.setWebViewClient(new MyWebViewClient());
		 //WebView加载web资源
		commonProblemWebView.loadUrl(commonProblemURL);  

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto")) {
				// Everything after the first "mailto:" becomes the recipient, offered to any app
				// that handles ACTION_SEND for plain text.
				String email = url.substring(url.indexOf("mailto:") + "mailto:".length());
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				i.setType("text/plain");
				startActivity(i);
			} else {
				view.loadUrl(url);
			}
			// Returning true means the WebView never follows a link by itself, so non-mail links
			// load only because of the explicit loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new dialog is created on every page start and progress always points to the newest
			// one. onPageFinished dismisses only that newest dialog.
			progress = ProgressDialog.show(CommonProblemActivity.this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);
			progress.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_title_img:
			this.finish();
			break;
		}

	}
}
