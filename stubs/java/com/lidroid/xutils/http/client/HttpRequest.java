// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http.client;

/** Holds the HTTP methods {@link com.lidroid.xutils.HttpUtils} sends. */
public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
