package app.core;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LyricsResponse {
    public final int status;
    public final Object cacheKey; public final Object logger; public final Object message;
    /**
     * The Object fields hold different types per constructor. resolve() expects cacheKey to be an
     * ApiClient and logger an a_2.
     */
    public LyricsResponse(int status, String key, String text, ProfileInfo details) { this.status = status; cacheKey = ChineseConverter.convert(key); message = ChineseConverter.convert(text); logger = details; }
    /**
     * A status of 0 is stored as 5, the same value fromJson uses for FAILED.
     */
    public LyricsResponse(int status, String key, RadioBrowserClient value, String code) { status = status == 0 ? 5 : status; this.status = status; cacheKey = RadioUtils.trimNullSafe(key); logger = value; message = RadioUtils.trimNullSafe(code); }
    public LyricsResponse(ApiClient apiClient, SongMatcher songMatch, androidx.media3.extractor.mp3.a_2 logger) { cacheKey = apiClient; message = songMatch; this.status = 1; this.logger = logger; }
    /**
     * The status text is trimmed and upper-cased with Locale.ROOT so matching ignores case and
     * locale. Any unmatched name stays 5 (FAILED). A missing payload object leaves the details
     * null. Checked exceptions are rethrown unchecked.
     */
    public static LyricsResponse fromJson(String payload) { try { JSONObject json = new JSONObject(payload); JSONObject payloadJson = json.optJSONObject("payload"); int status = 5; String str = RadioUtils.trimNullSafe(json.optString("status")); String upper = str.toUpperCase(Locale.ROOT); for (int each : new int[]{1, 2, 3, 4, 5}) { String name; if (each == 1) name = "LOCKED"; else if (each == 2) name = "PROCESSING"; else if (each == 3) name = "READY"; else if (each == 4) name = "UNAVAILABLE"; else if (each == 5) name = "FAILED"; else throw null; if (name.equals(upper)) { status = each; break; } } return new LyricsResponse(status, json.optString("cacheKey"), payloadJson == null ? null : RadioBrowserClient.parseStory(payloadJson), json.optString("message")); } catch (Throwable e) { throw sneakyThrow(e); } }
    /**
     * Returns null without a client. Any failure is logged by exception class name only and also
     * yields null. This includes parse errors, which are wrapped and then caught by the outer
     * handler.
     */
    public final LyricsMatch resolve(TrackMeta2 metadata) { if ((ApiClient) cacheKey == null) return null; try { try { return LyricsMatch.parse(((ApiClient) cacheKey).executeWithDeadline(new HttpRequestConfig("POST", ((ApiClient) cacheKey).buildUrl("v1/lyrics/resolve"), ApiClient.jsonHeaders(), metadata.toJson().toString(), 1500, 2500))); } catch (JSONException parseError) { throw ApiException.parseError(parseError); } } catch (Exception fetchError) { ((androidx.media3.extractor.mp3.a_2) logger).b("ServerFirstLyricsResolver: server_unavailable error=" + fetchError.getClass().getSimpleName()); return null; } }
    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T { throw (T) thrown; }
}
