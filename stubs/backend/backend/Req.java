/* Stand-in backend: one request as the route handlers see it. */
package backend;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final String body;
    /** The body as sent (binary bodies: protobuf). */
    public final byte[] bytes;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> query;
    private final Map<String, String> headers = new HashMap<>();
    private final Backend backend;

    Req(Backend backend, HttpExchange ex, byte[] body) {
        this.backend = backend;
        this.method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        this.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        this.path = uri.getRawPath();
        this.query = decodeForm(uri.getRawQuery());
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        this.body = new String(body, StandardCharsets.UTF_8);
        this.bytes = body;
    }

    /** A {name} segment of the route's path. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    /** A query-string parameter, or null. */
    public String q(String name) {
        return query.get(name);
    }

    public int qInt(String name, int dflt) {
        String v = query.get(name);
        try {
            return v == null || v.isEmpty() ? dflt : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The body as JSON (numbers as Double, objects as Map), empty if there is none. */
    public Map<String, Object> json() {
        if (body.trim().isEmpty() || !body.trim().startsWith("{")) {
            return new LinkedHashMap<>();
        }
        return Backend.GSON.fromJson(body, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }

    /** The member whose token the request carries, or null. */
    public Map<String, Object> member() {
        String token = header("token");
        return token == null ? null : backend.data.memberByToken(token);
    }

    static Map<String, String> decodeForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
