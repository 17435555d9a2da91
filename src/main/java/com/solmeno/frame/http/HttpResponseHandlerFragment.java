/*
 * A response handler that carries a fragment for subclasses to reach through getFragment. Success
 * and failure do nothing here and are meant to be overridden, while start and finish keep the base
 * behavior.
 */
package com.solmeno.frame.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 结果交给某个Fragment处理的响应回调
 */
public class HttpResponseHandlerFragment<F> extends AsyncHttpResponseHandler {

	private F fragment;

	public HttpResponseHandlerFragment(F fragment) {
		this.fragment = fragment;
	}

	public F getFragment() {
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}
}
