// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Callbacks of one request; all run on the main thread. */
public abstract class RequestCallBack<T> {
    /** Before the request goes out. */
    public void onStart() {
    }

    /** A 2xx answer. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** A non-2xx answer (code = HTTP status) or an I/O error (code 0). */
    public abstract void onFailure(HttpException error, String msg);
}
