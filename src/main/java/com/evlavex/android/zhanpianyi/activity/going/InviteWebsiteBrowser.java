/*
 * Shows a web page inside the app. The URL comes from the "url" extra and the title from the
 * "title" extra, falling back to a string resource when that extra is absent.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

/**
 * 商家招募网页：打开extra "url"（标题取extra "title"）
 */
public class InviteWebsiteBrowser extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_website);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title_text)).setText(title == null ? getString(R.string.going_invite_store) : title);
		findViewById(R.id.left_title_img).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is on so that script-driven pages work.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of passing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
