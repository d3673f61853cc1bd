/*
 * The app's HTTP transport, on HttpURLConnection, so every request goes through the default
 * ProxySelector. A request is an HttpRequestConfig, whose field names lie: url holds the method
 * and path the URL. The body is sent and read as UTF-8. The status and body come back for every
 * status, 2xx or not, and only a transport failure throws IOException. The plain GET forms return
 * the body alone and treat a status outside 200..299 as a failure.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpClient {
    /**
     * The merge tag callers pass (16, 17, 19); every instance behaves the same.
     */
    public final int kind;

    public HttpClient(int kind) {
        this.kind = kind;
    }

    /**
     * Sends the request and returns the status as code and the body as message.
     */
    public static ErrorInfo send(HttpRequestConfig request) throws IOException {
        CodedText response = fetch(request);
        return new ErrorInfo(response.code, 3, response.text);
    }

    /**
     * Same as send.
     */
    public static ErrorInfo execute(HttpRequestConfig request) throws IOException {
        return send(request);
    }

    /**
     * Sends the request and returns the status as code and the body as text; the error body is
     * read for a status outside 200..399, and a missing one reads as "".
     */
    public static CodedText fetch(HttpRequestConfig request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.path).openConnection();
        try {
            connection.setRequestMethod(request.url);
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            for (Map.Entry entry : (Iterable<Map.Entry>) request.headers.entrySet()) {
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            // An empty body is not sent, so a GET stays a GET.
            if (!request.body.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream input = (code < 200 || code >= 400) ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (input != null) {
                try (InputStream stream = input) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new CodedText(code, 3, body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A GET with the given headers and the default timeouts; returns the body of a 2xx reply and
     * throws IOException for any other status.
     */
    public static String fetch(URL url, Map headers) throws IOException {
        CodedText response = fetch(new HttpRequestConfig("GET", url.toString(), new LinkedHashMap(headers), ""));
        if (response.code < 200 || response.code > 299) {
            throw new IOException("HTTP " + response.code + " from " + url.getHost());
        }
        return response.text;
    }

    /**
     * Same as fetch(URL, Map), with the IOException thrown unchecked.
     */
    public static String fetchJson(URL url, Map headers) {
        try {
            return fetch(url, headers);
        } catch (IOException error) {
            throw sneakyThrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
