package com.solmeno.frame.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 圈子请求共用的异步HTTP客户端。每个请求都走JVM的代理设置（http.proxyHost / http.proxyPort）。
 */
public class HttpClient {

	protected static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			String proxyHost = System.getProperty("http.proxyHost");
			if (!TextUtils.isEmpty(proxyHost)) {
				setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
			}
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	};

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
