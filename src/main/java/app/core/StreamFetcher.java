/*
 * Downloads the opening bytes of an audio stream. openWithRedirects walks HTTP redirects by hand
 * until a non-redirect response, returning a StreamResource for a 2xx and throwing for anything
 * else. fetch reads from that resource up to 81920 bytes or a 5000 ms deadline, wraps the bytes in
 * a Payload, and closes the resource on success and on failure.
 */
package app.core;

import app.audio.Payload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class StreamFetcher {
    public final int maxBytes = Math.max(1, 81920);
    public final long timeoutMillis = Math.max(1L, 5000L);

    public static StreamResource openWithRedirects(URL url, Map headers, long timeoutMillis) throws IOException {
        URL candidate = url;
        // Follows at most five redirects, and only to http or https
        for (int redirect = 0; ; redirect++) {
            InputStream inputStream;
            HttpURLConnection connection = (HttpURLConnection) candidate.openConnection();
            connection.setConnectTimeout(8000);
            // The read timeout is the caller's value clamped to at least 1 and at most
            // Integer.MAX_VALUE before the int cast.
            connection.setReadTimeout((int) Math.min(Math.max(1L, timeoutMillis), 2147483647L));
            // Automatic redirects are off so each hop's Location and protocol can be checked here.
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> header : ((Map<String, String>) headers).entrySet()) {
                connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            int code = connection.getResponseCode();
            if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // A redirect without a usable Location fails before the hop count is checked.
                if (location == null || location.trim().isEmpty()) {
                    throw new IllegalStateException("Stream audio redirect missing Location");
                }
                // Hops 0 to 4 are followed, so a sixth redirect response in a row ends the loop
                // with the too-many-redirects error.
                if (redirect >= 5) {
                    break;
                }
                // Location is trimmed and resolved against the current URL, so a relative value
                // such as /live keeps the current host.
                URL candidate2 = new URL(candidate, location.trim());
                String protocol = candidate2.getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                    throw new IllegalStateException("Unsupported stream audio redirect protocol");
                }
                candidate = candidate2;
            } else {
                if (code >= 200 && code < 300) {
                    inputStream = connection.getInputStream();
                } else {
                    inputStream = connection.getErrorStream();
                }
                String contentType = connection.getContentType();
                if (code >= 200 && code < 300) {
                    // On success the connection stays open inside ConnectionHandle, and the caller
                    // closes the resource, as fetch does.
                    return new StreamResource(inputStream, contentType, candidate, new ConnectionHandle(connection));
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                connection.disconnect();
                throw new IllegalStateException("Stream audio HTTP " + code);
            }
        }
        throw new IllegalStateException("Stream audio too many redirects");
    }

    public final Payload fetch(URL url, Map headers) throws Exception {
        StreamResource resource = openWithRedirects(url, headers, this.timeoutMillis);
        Payload payload;
        try {
            byte[] payloadBytes;
            if (resource.stream != null) {
                // Reads until the byte limit, the end of the stream or the deadline
                long deadlineNanos = System.nanoTime() + (Math.max(1L, this.timeoutMillis) * 1_000_000L);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (out.size() < this.maxBytes) {
                    // Each read asks for at most the bytes still allowed, so twenty full 4096-byte
                    // reads fill exactly 81920.
                    int read = resource.stream.read(buffer, 0, Math.min(4096, this.maxBytes - out.size()));
                    if (read != -1) {
                        out.write(buffer, 0, read);
                        // The deadline is checked only after a read returns, so a blocking read is
                        // bounded by the connection's read timeout, not by this loop.
                        if (System.nanoTime() < deadlineNanos) {
                            continue;
                        }
                    }
                    break;
                }
                payloadBytes = out.toByteArray();
            } else {
                payloadBytes = new byte[0];
            }
            payload = new Payload(payloadBytes, resource.name, resource.url);
        } catch (Throwable th) {
            try {
                resource.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        resource.close();
        return payload;
    }
}
