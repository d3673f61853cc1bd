/*
 * Immutable description of one HTTP request: URL, user agent, headers, body and the two timeouts.
 */
package app.core;

import java.util.LinkedHashMap;

public final class HttpConfig {
    public final int connectTimeout;
    public final LinkedHashMap headers;
    public final int readTimeout;
    public final String body;
    public final String userAgent;
    public final String url;

    public HttpConfig(String url, String userAgent, LinkedHashMap headerMap, String body) {
        // Defaults are 10000 for connect and 0x3A98, that is 15000, for read.
        this(url, userAgent, headerMap, body, 10000, 0x3A98);
    }

    public HttpConfig(String url, String userAgent, LinkedHashMap headerMap, String body, int connectTimeout, int readTimeout) {
        super();
        this.url = url;
        this.userAgent = userAgent;
        headers = new LinkedHashMap<>();
        // Headers are copied, so later changes to the caller's map are not seen; a null map throws
        // from putAll.
        headers.putAll(headerMap);
        // A null body becomes empty.
        String str = body == null ? "" : body;
        this.body = str;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
