// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Headers and body of one request. The body is the entity given to setBodyEntity, or else the
 * body parameters: URL-encoded when they are all text, multipart/form-data when one is a file
 * or stream.
 */
public class RequestParams {
    private final List<NameValuePair> headers = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>(); // {name, String | File | InputStream, fileName}
    private HttpEntity bodyEntity;
    private final List<NameValuePair> queryParams = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value, null});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file, file.getName()});
    }

    /** A stream part; the whole stream is sent (length is the caller's count of it). */
    public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
        bodyParams.add(new Object[]{name, stream, fileName});
    }

    /** Query-string parameters, added URL-encoded (UTF-8) to the request's URL. */
    public void addQueryStringParameter(List<NameValuePair> params) {
        queryParams.addAll(params);
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    /** The body to send, or null when there is none. */
    public HttpEntity getEntity() throws IOException {
        if (bodyEntity != null || bodyParams.isEmpty()) return bodyEntity;
        boolean multipart = false;
        for (Object[] p : bodyParams) multipart |= !(p[1] instanceof String);
        if (!multipart) {
            List<NameValuePair> form = new ArrayList<>();
            for (Object[] p : bodyParams) form.add(new BasicNameValuePair((String) p[0], (String) p[1]));
            return new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof String) {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                head.append("; filename=\"").append(p[2]).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                InputStream in = p[1] instanceof File ? new FileInputStream((File) p[1]) : (InputStream) p[1];
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }
}
