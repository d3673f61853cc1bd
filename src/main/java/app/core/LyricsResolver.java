/*
 * Holds one of two things, depending on the constructor: a parsed server response for lyrics
 * resolution, or a client that asks the server to resolve lyrics. parseResponse maps the status
 * text to a code and parses the payload. resolve posts song metadata and parses the reply into a
 * LyricsMatch. The Object fields are shared: with the client constructor, cacheKey holds the
 * ApiClient, message the ApiSession and source the log sink, and resolve casts them back.
 */
package app.core;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.lyrics.RecognitionData;

/**
 * 服务端优先歌词解析。
 */
public final class LyricsResolver {
    public final int status; // 1 = LOCKED, 2 = PROCESSING, 3 = READY, 4 = UNAVAILABLE, 5 = FAILED
    public final Object cacheKey;
    public final Object source;
    public final Object message;

    public LyricsResolver(ApiClient client, SongMatcher capabilities, androidx.media3.extractor.mp3.a_2 sampleSink) {
        this.cacheKey = client;
        this.message = capabilities;
        this.status = 1;
        this.source = sampleSink;
    }

    /** 解析服务端 resolve 响应；未知状态按 FAILED 处理。 */
    public static LyricsResolver parseResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject payload = json.optJSONObject("payload");
            // Upper-casing with Locale.ROOT keeps matching independent of the device language.
            // Example: ready becomes READY and maps to 3; queued matches no name and stays 5.
            String statusName = RadioUtils.trimNullSafe(json.optString("status")).toUpperCase(Locale.ROOT);
            int status = 5;
            for (int candidate : new int[]{1, 2, 3, 4, 5}) {
                String name;
                if (candidate == 1) {
                    name = "LOCKED";
                } else if (candidate == 2) {
                    name = "PROCESSING";
                } else if (candidate == 3) {
                    name = "READY";
                } else if (candidate == 4) {
                    name = "UNAVAILABLE";
                } else if (candidate == 5) {
                    name = "FAILED";
                } else {
                    throw null;
                }
                if (name.equals(statusName)) {
                    status = candidate;
                    break;
                }
            }
            return new LyricsResolver(
                    status,
                    json.optString("cacheKey"),
                    payload == null ? null : RecognitionData.parseStoryInfo(payload),
                    json.optString("message"));
        } catch (Throwable error) {
            // Any failure, including the JSONException from an invalid body, is rethrown unchanged
            // without being declared.
            throw sneakyThrow(error);
        }
    }

    /** 向服务端请求歌词解析；服务不可用时记录日志并返回 null。 */
    public LyricsMatch resolve(SongMeta metadata) {
        ApiClient client = (ApiClient) cacheKey;
        if (client == null) {
            return null;
        }
        try {
            try {
                HttpRequestConfig request = new HttpRequestConfig("POST", client.buildUrl("v1/lyrics/resolve"),
                        ApiClient.jsonHeaders(), metadata.toJson().toString(), 1500, 2500);
                // A JSONException, wrapped by ApiException.parseError, and any other Exception
                // both reach the outer catch, which logs only the exception class name and returns
                // null; Errors still propagate.
                return LyricsMatch.parse(client.executeWithDeadline(request));
            } catch (JSONException error) {
                throw ApiException.parseError(error);
            }
        } catch (Exception error) {
            ((androidx.media3.extractor.mp3.a_2) source).b("ServerFirstLyricsResolver: server_unavailable error="
                    + error.getClass().getSimpleName());
            return null;
        }
    }

    public LyricsResolver(int status, String cacheKey, RecognitionData payload, String message) {
        // A status of 0 is stored as 5 (FAILED); the constructor taking a TextKey stores status
        // unchanged.
        this.status = status == 0 ? 5 : status;
        this.cacheKey = RadioUtils.trimNullSafe(cacheKey);
        this.source = payload;
        this.message = RadioUtils.trimNullSafe(message);
    }

    public LyricsResolver(int status, String magnetUri, String infoHash, TextKey sampleUrl) {
        this.status = status;
        this.cacheKey = RadioUtils.trimNullSafe(magnetUri);
        this.message = RadioUtils.trimNullSafe(infoHash);
        this.source = sampleUrl;
    }

    // 原样抛出受检异常，无需在签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
