/*
 * Opens the address from the "url" intent extra in a WebView with JavaScript enabled, under a
 * fixed title, and finishes when the left title image is tapped.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

public class SimpleWebViewActivity extends BaseBackActivity {
	private TextView titleText;
	private TextView rightText;
	private WebView commonProblemWebView;
	private String  commonProblemURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_problem);
		findView();
	}

	private void findView(){		
		// Registers the activity itself, so the tap reaches onClick below.
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView)findView(R.id.title_text);
	    titleText.setText("红包抢注规则");
		commonProblemWebView = (WebView) findView(R.id.common_problem_webview);
		commonProblemURL = this.getIntent().getStringExtra("url");
		commonProblemWebView.getSettings().setJavaScriptEnabled(true);
		// An exception from loading is printed and swallowed, leaving the screen open.
		try {
			commonProblemWebView.loadUrl(commonProblemURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first; then only left_title_img finishes the activity, and other
		// ids do nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:			
			this.finish();
			break;
		default:			
			break;
		}
	}

}
