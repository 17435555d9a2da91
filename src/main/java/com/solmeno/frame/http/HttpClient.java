/*
 * Shares one AsyncHttpClient among all callers. It runs on a fixed pool of 10 threads with an
 * unbounded queue, so requests beyond ten wait their turn. A sendRequest hook reads the proxy
 * properties before each request, and post simply forwards to the client.
 */
package com.solmeno.frame.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 圈子请求共用的异步HTTP客户端。每个请求都走JVM的代理设置（http.proxyHost / http.proxyPort）。
 */
public class HttpClient {

	protected static AsyncHttpClient client = new AsyncHttpClient() {
		{
			// loopj 1.4.4 holds a response handler only weakly once its request has ended: keep the request (and
			// so its handler) until the answer it posted to the main looper has been handled
			setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
				@Override
				protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
					// Each task created through submit is wrapped so that, when it ends or is
					// cancelled, done() posts a runnable to the main looper that captures the
					// request, queued after any messages the request posted there while running.
					return new FutureTask<T>(request, value) {
						@Override
						protected void done() {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// The result is unused; the call only makes the posted
									// runnable reference request.
									request.hashCode();
								}
							});
						}
					};
				}
			});
		}

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			String proxyHost = System.getProperty("http.proxyHost");
			if (!TextUtils.isEmpty(proxyHost)) {
				// The port falls back to 80 when http.proxyPort is unset; a non-numeric value
				// makes this parseInt throw NumberFormatException.
				setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
			}
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	};

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
