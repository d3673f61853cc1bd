/*
 * Supplies a ShazamKit developer token, either a fixed string given at construction or one fetched
 * over HTTP from a provider URL. fetch branches on mode and returns a fixed token as is. On the
 * URL path it does a GET, reads the whole body as UTF-8, and rejects non-2xx or empty replies with
 * IllegalStateException. It accepts either plain text or a JSON object carrying the token.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShazamTokenProvider implements TextSupplier {
    // 0: source is the token itself; 1: source is the URL of a token provider.
    public final int mode;
    public final String source;

    public ShazamTokenProvider(String token) {
        this.mode = 0;
        this.source = token;
    }

    public ShazamTokenProvider(HttpClient fetcher, String urlString) {
        this.mode = 1;
        this.source = urlString;
    }

    @Override
    public final String fetch() throws IOException, JSONException {
        switch (this.mode) {
            case 0:
                return this.source;
            default:
                break;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(this.source).openConnection();

        // Connect and read are each capped at 10000 ms, so a stalled provider ends in a
        // SocketTimeoutException, an IOException, instead of hanging.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "application/json, text/plain");
        int httpCode = connection.getResponseCode();
        // Non-2xx replies read the error stream so that its body can go into the exception text;
        // that stream may be null, which yields an empty body.
        InputStream inputStream = httpCode < 200 || httpCode >= 300 ? connection.getErrorStream() : connection.getInputStream();
        String responseBody;
        if (inputStream == null) {
            responseBody = "";
        } else {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are rejoined with a newline only between them, so each line terminator
                    // becomes a single newline and any trailing one is dropped.
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(line);
                }
            }
            responseBody = builder.toString();
        }
        if (httpCode < 200 || httpCode >= 300) {
            throw new IllegalStateException("ShazamKit token provider failed with HTTP " + httpCode + ": " + responseBody);
        }
        String response = (responseBody == null ? "" : responseBody).trim();
        if (response.isEmpty()) {
            throw new IllegalStateException("ShazamKit token provider returned an empty response");
        }
        // A reply starting with { is parsed as JSON, and malformed JSON throws JSONException.
        // optString yields an empty string for a missing key, so developerToken is preferred and
        // token is the fallback, e.g. {"token":" abc "} gives abc. Any other reply is used as the
        // token after trimming.
        if (response.startsWith("{")) {
            JSONObject obj = new JSONObject(response);
            String token = obj.optString("developerToken");
            response = (token == null ? "" : token.trim());
            if (response.isEmpty()) {
                String alt = obj.optString("token");
                response = (alt == null ? "" : alt.trim());
            }
            if (response.isEmpty()) {
                throw new IllegalStateException("ShazamKit token provider response is missing developerToken");
            }
        }
        return response;
    }
}
