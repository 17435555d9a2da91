package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebView for HTML5 pages (JavaScript, DOM storage), held in a frame: add {@link #getLayout()} to the
 * screen, not the web view itself.
 */
public class HTML5WebView extends WebView {
	private final FrameLayout mLayout;

	public HTML5WebView(Context context) {
		super(context);
		mLayout = new FrameLayout(context);
		mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		setWebChromeClient(new WebChromeClient());
	}

	public FrameLayout getLayout() {
		return mLayout;
	}
}
