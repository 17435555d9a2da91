/*
 * Shows one fixed web page in a WebView under a title bar with a back button. init configures the
 * view and loads the page. Link taps go through MyWebViewClient, which keeps navigation inside the
 * same WebView except for mailto links, which it hands to a send intent.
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

public class PreferentialGuideActivity extends BaseBackActivity implements
        View.OnClickListener {

    private PreferentialGuideActivity preferentialGuideActivity;
    private TextView                  titleText;

    private String                    preferentialGuideURL;                                         // 优惠指南
    private WebView                   preferentialGuideWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferential_guide);
        preferentialGuideActivity = this;
        findView();
        init();
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("乐分享优惠指南");
        findView(R.id.left_title_img).setOnClickListener(this);
        findView(R.id.preferential_Guide_webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        preferentialGuideURL = "http://www.guide-site.example/html/youhuizhinan.html";
        preferentialGuideWebView = (WebView) findViewById(R.id.preferential_Guide_webview);
        preferentialGuideWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, so
        // the network is only used when nothing is cached.
        preferentialGuideWebView.getSettings().setCacheMode(
                WebSettings.LOAD_CACHE_ELSE_NETWORK);
        preferentialGuideWebView.getSettings().setAppCacheEnabled(true);
        preferentialGuideWebView.getSettings().setBuiltInZoomControls(false);
        // SINGLE_COLUMN lays content out in one column; zoom is still allowed by setSupportZoom
        // below, only without the built-in zoom buttons.
        preferentialGuideWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        preferentialGuideWebView.getSettings().setSupportZoom(true); // 支持缩放
        preferentialGuideWebView.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
        preferentialGuideWebView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        preferentialGuideWebView.getSettings().setDefaultTextEncodingName(
                "UTF-8");
        preferentialGuideWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        preferentialGuideWebView.setWebViewClient(new WebViewClient());
        preferentialGuideWebView.setWebViewClient(new MyWebViewClient());
        preferentialGuideWebView.loadUrl(preferentialGuideURL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_title_img:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        preferentialGuideActivity = null;
        super.onDestroy();
    }

    /**
     * Returning true from shouldOverrideUrlLoading tells the WebView the app has handled the link,
     * so non-mailto links are reloaded here by loadUrl and never leave this view for an outside
     * browser.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("mailto")) {
                // Takes everything after "mailto:", e.g. "mailto:name@host" gives "name@host", and
                // wraps it in a one-element array because EXTRA_EMAIL expects a String array.
                String add[] = { url.substring(url.indexOf("mailto:") + "mailto:".length()) };
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, add);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
