/*
 * Shows the store service agreement in an HTML5WebView created in code and attached to the
 * liner_main container, with a cancelable waiting dialog that MyWebViewClient closes once the page
 * finishes loading. Agreeing opens MyStoreEditActivity marked as a new store and closes this
 * screen. Disagreeing or tapping the back icon only closes it.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyStoreEditActivity;
import com.evlavex.android.zhanpianyi.widget.HTML5WebView;

public class CreateStoreAgreementActivity extends BaseBackActivity implements View.OnClickListener{

	private final static String TAG = CreateStoreAgreementActivity.class.getSimpleName();
	
	/**
	 * Set to the newest instance in onCreate; nothing in this class ever clears it.
	 */
	private static CreateStoreAgreementActivity createStoreAgreementActivity;
	private TextView titleText;
	private TextView aggrementY;
	private TextView aggrementN;
	private ProgressDialog progress;
	private LinearLayout liner_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createStoreAgreementActivity = this;
	
		setContentView(R.layout.activity_create_store_aggrement);
		
		// Must run before the web view is attached, because it assigns liner_main, which receives
		// the web view's layout below.
		findView();
		
		mWebView = new HTML5WebView(this);
		mWebView.requestFocus();
		
		commonProblemURL = "http://www.store.example/fwxy.html";
	
		// On recreation any saved web view state is restored instead of loading the URL again;
		// if none can be restored, the URL is loaded.
		if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
			mWebView.loadUrl(commonProblemURL);
		}
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// The view returned by getLayout, not the web view itself, is what gets added, filling
		// liner_main in both directions.
		liner_main.addView(mWebView.getLayout(), params);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays available through the built-in zoom handling while the on-screen zoom
		// buttons are hidden.
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		
		// ProgressDialog.show already displays the dialog; it stays up until onPageFinished
		// dismisses it, or until the user cancels it with back.
		progress = ProgressDialog.show(this, null, getString(R.string.waiting));
		progress.setCancelable(true);

		progress.show();
	}

	private HTML5WebView mWebView;
	private String commonProblemURL;

	private void findView() {
		
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("乐分享服务协议");
		findView(R.id.left_title_img).setOnClickListener(this);
		
		findView(R.id.common_problem_webview);
		
		findView(R.id.aggrement_y).setOnClickListener(this);
		
		findView(R.id.aggrement_n).setOnClickListener(this);
		
		liner_main = (LinearLayout) findViewById(R.id.liner_main);
	}
	
	/**
	 * Keeps link navigation inside this web view, because returning false lets it load the URL
	 * itself, and ends the waiting dialog when a page finishes.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 不用系统浏览器打开,直接显示在当前Webview
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent =null;
		switch (v.getId()) {
		case R.id.left_title_img:
				finish();
				
			break;
			
		case R.id.aggrement_n:
				finish();
			break;
			
		case R.id.aggrement_y:  //同意
			// Agreeing passes is_new_store true to the editor, then finishes so that going back
			// from the editor skips the agreement.
			intent = new Intent(this, MyStoreEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_new_store", true);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
