/*
 * Bundles a request's url, path, headers, body and timeouts. The shorter constructor delegates
 * with 10000 for connect and 15000 for read.
 */
package app.core;

import java.util.LinkedHashMap;

public final class HttpRequestConfig {
    public final int connectTimeout;
    public final LinkedHashMap headers;
    public final String path;
    public final int readTimeout;
    public final String body;
    public final String url;

    public HttpRequestConfig(String url, String path, LinkedHashMap headers, String body) {
        this(url, path, headers, body, 10000, 15000);
    }

    public HttpRequestConfig(String url, String path, LinkedHashMap headers, String body, int connectTimeout, int readTimeout) {
        this.url = url;
        this.path = path;
        // Headers are copied into a new insertion-ordered map, and a null body becomes an empty
        // string.
        this.headers = new LinkedHashMap();
        this.headers.putAll(headers);
        this.body = body == null ? "" : body;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
