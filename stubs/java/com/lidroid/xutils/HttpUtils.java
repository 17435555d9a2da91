// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with Apache HttpClient (routed by the JVM's ProxySelector, so the JVM's
 * http.proxyHost/http.proxyPort apply; http URLs only) on a background thread, and answers on the main thread:
 * onStart() at once, then onSuccess with the body as text for a 2xx answer, else onFailure.
 */
public class HttpUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private DefaultHttpClient client;
    private int timeout = 15000;
    private String charset = "UTF-8";

    /** Connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Charset of answers whose Content-Type names none. */
    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /** Answers are never cached here, whatever the size. */
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int timeout = this.timeout;
        final String textCharset = charset;
        callBack.onStart();
        POOL.execute(() -> {
            Runnable answer;
            try {
                HttpEntity entity = params == null ? null : params.getEntity();
                HttpRequestBase request;
                if (entity != null) {
                    HttpEntityEnclosingRequestBase withBody = new HttpEntityEnclosingRequestBase() {
                        @Override
                        public String getMethod() {
                            return method.name();
                        }
                    };
                    withBody.setEntity(entity);
                    request = withBody;
                } else {
                    request = new HttpRequestBase() {
                        @Override
                        public String getMethod() {
                            return method.name();
                        }
                    };
                }
                request.setURI(toUri(params == null || params.getQueryStringParams().isEmpty() ? url
                        : url + (url.contains("?") ? "&" : "?")
                        + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8")));
                HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
                HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
                if (params != null) {
                    for (NameValuePair h : params.getHeaders()) request.addHeader(h.getName(), h.getValue());
                }
                HttpResponse response = client().execute(request);
                {
                    int code = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() == null ? ""
                            : EntityUtils.toString(response.getEntity(), textCharset);
                    if (code >= 200 && code < 300) {
                        answer = () -> callBack.onSuccess(new ResponseInfo<>(body));
                    } else {
                        String reason = response.getStatusLine().getReasonPhrase();
                        answer = () -> callBack.onFailure(new HttpException(code, reason), reason);
                    }
                }
            } catch (Exception e) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                answer = () -> callBack.onFailure(new HttpException(e), msg);
            }
            main.post(answer);
        });
    }

    private synchronized DefaultHttpClient client() {
        if (client == null) {
            // Only the http scheme is registered (every URL the app calls is http): the default https
            // factory clashes with the older copies of those classes in Android's own jar.
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            client = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
            client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
        }
        return client;
    }

    /** The URL as a URI, with characters a URI may not hold (spaces, Chinese, ...) percent-encoded. */
    private static URI toUri(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        return URI.create(sb.toString());
    }
}
