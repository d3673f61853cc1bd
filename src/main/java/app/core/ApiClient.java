/*
 * Wraps the app's backend HTTP API. Each public method builds a route with query parameters or a
 * JSON body, turns it into an HttpConfig through buildUrl, sends it through execute, and hands the
 * response text to a parser such as Entitlements.parse or RecognitionData.parseAiRecognition.
 * execute is the single point where transport failures and non-2xx statuses become ApiException,
 * and every method also turns JSONException into ApiException.parseError, so callers only ever
 * handle ApiException. The shared state is the normalized baseUrl and the one HttpClient in cache,
 * which every request from this instance goes through.
 */
package app.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.lyrics.RecognitionData;

public final class ApiClient {
	private static final String UTF_8 = "UTF-8";
	/**
	 * Never ends with '/' after construction; buildUrl relies on this to put exactly one separator
	 * between base and route.
	 */
	public final String baseUrl;
	public final HttpClient cache = new HttpClient(16);

	public ApiClient(String baseUrl) {
		// Trims, then strips every trailing slash, so " x/api// " becomes "x/api"; a null baseUrl
		// throws NullPointerException here.
		String normalized = baseUrl.trim();
		while (normalized.endsWith("/")) {
			normalized = normalized.substring(0, normalized.length() - 1);
		}
		this.baseUrl = normalized;
	}

	/**
	 * Prefixes '&', so the builder must already hold a '?' and a first parameter; the key is
	 * appended raw and only the value is encoded, and nothing is added when nullToEmpty(value) is
	 * empty, e.g. ("track_id", "a b") adds "&track_id=a+b".
	 */
	public static void appendParam(StringBuilder request, String key, String value) {
		if (!AppUtil.nullToEmpty(value).isEmpty()) {
			request.append('&').append(key).append('=').append(urlEncode(value));
		}
	}

	/**
	 * Uses form encoding, so a space becomes '+' and non-ASCII characters become UTF-8 percent
	 * escapes; UTF-8 support is required on every Java platform, and the catch only turns the
	 * checked exception into an unchecked one.
	 */
	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(AppUtil.nullToEmpty(value), UTF_8);	
		} catch (UnsupportedEncodingException exception) {
			throw new IllegalStateException("UTF-8 is unavailable", exception);
		}
	}

	/**
	 * Standard padded Base64: each 3-byte group is packed into a 24-bit value and split into four
	 * 6-bit alphabet indexes, and the builder is presized to 4 * ceil(n / 3) chars. For {0x4D},
	 * value is 0x4D0000, giving indexes 19 and 16 ("TQ") then "==" because b1 and b2 are missing.
	 * An empty array returns "", and a null array throws when its length is read.
	 */
	public static String base64Encode(byte[] bytes) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuilder result = new StringBuilder(((bytes.length + 2) / 3) * 4);
		for (int index = 0; index < bytes.length; index += 3) {
			// Masking with 0xff turns signed bytes into 0..255; without it a negative byte would
			// sign-extend and corrupt the higher bits in the OR below.
			int b0 = bytes[index] & 0xff;
			int b1 = index + 1 < bytes.length ? bytes[index + 1] & 0xff : 0;
			int b2 = index + 2 < bytes.length ? bytes[index + 2] & 0xff : 0;
			int value = (b0 << 16) | (b1 << 8) | b2;
			result.append(alphabet.charAt((value >>> 18) & 63));
			result.append(alphabet.charAt((value >>> 12) & 63));
			// '=' stands in for each position with no input byte, so a final group of two bytes
			// ends with one '=' and a single byte with two.
			result.append(index + 1 < bytes.length ? alphabet.charAt((value >>> 6) & 63) : '=');
			result.append(index + 2 < bytes.length ? alphabet.charAt(value & 63) : '=');
		}
		return result.toString();
	}

	/**
	 * Returns a new mutable map on each call, so callers such as recognizeAudio and removeDevice
	 * can add headers without affecting other requests.
	 */
	public static LinkedHashMap jsonHeaders() {
		LinkedHashMap headers = new LinkedHashMap();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	/**
	 * Only builds a body and sends nothing; sourceKey must be non-null because it is trimmed,
	 * while the other fields are only converted through nullToEmpty and are not trimmed.
	 */
	public static JSONObject buildSongJson(String appUserID, String sourceKey, String title, String artist) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("installationID", AppUtil.nullToEmpty(appUserID));
		body.put("songID", sourceKey.trim());
		body.put("title", AppUtil.nullToEmpty(title));
		body.put("artist", AppUtil.nullToEmpty(artist));
		return body;
	}

	/**
	 * Both parameters are always present in the query, even when empty; like the other GET methods
	 * it sends no headers and an empty body.
	 */
	public final Entitlements getEntitlements(String appUserID, String deviceID) throws ApiException {
		String request = "billing/entitlements?app_user_id=" + urlEncode(appUserID) + "&device_id=" + urlEncode(deviceID);
		try {
			return Entitlements.parse(execute(new HttpRequestConfig("GET", buildUrl(request), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * The whole audio array is Base64-encoded into the JSON body, which grows it by 4/3, e.g.
	 * 48000 bytes become 64000 chars; audio must be non-null. A session with credentials sends its
	 * token as a Bearer header and omits the identity fields; otherwise appUserID and deviceID are
	 * taken from key.platform and key.songId, or sent empty when key is null.
	 */
	public final RecognitionData recognizeAudio(SourceKey key, AccountSession2 session, byte[] audio) throws ApiException {
		try {
			JSONObject body = new JSONObject();
			body.put("schemaVersion", 1);
			body.put("mimeType", "audio/wav");
			body.put("audioBase64", base64Encode(audio));
			body.put("languageHint", "zh");
			LinkedHashMap headers = jsonHeaders();
			if (session != null && session.hasCredentials()) {
				headers.put("Authorization", "Bearer " + session.sessionToken);
			} else {
				body.put("appUserID", key == null ? "" : key.source);
				body.put("deviceID", key == null ? "" : key.key);
			}
			HttpRequestConfig request = new HttpRequestConfig("POST", buildUrl("v1/recognition/ai"), headers, body.toString(), 10000, 45000);
			return RecognitionData.parseAiRecognition(execute(request));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * Builds a POST with a JSON Content-Type header; the body is sent as given, so the caller must
	 * serialize it.
	 */
	public final HttpRequestConfig newPostRequest(String route, String body) {
		return new HttpRequestConfig("POST", buildUrl(route), jsonHeaders(), body);
	}

	/**
	 * The token is sent as the "key" query parameter of a GET, and the reply is parsed by
	 * ApiResult.parse.
	 */
	public final ApiResult checkNeteaseAuth(String installationID, String token) throws ApiException {
		String request = "integrations/netease/auth/check?installation_id=" + urlEncode(installationID) + "&key=" + urlEncode(token);
		try {
			return ApiResult.parse(execute(new HttpRequestConfig("GET", buildUrl(request), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	public final LoginStatus getNeteaseStatus(String installationID) throws ApiException {
		String request = "integrations/netease/status?installation_id=" + urlEncode(installationID);
		try {
			return LoginStatus.parseNetease(execute(new HttpRequestConfig("GET", buildUrl(request), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	public final PlaylistBundle getNeteasePlaylists(String installationID) throws ApiException {
		String request = "integrations/netease/playlists?installation_id=" + urlEncode(installationID);
		try {
			return PlaylistBundle.parse(execute(new HttpRequestConfig("GET", buildUrl(request), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * Same request shape as getNeteaseStatus, on the qqmusic route and parsed with parseQqStatus.
	 */
	public final LoginStatus getQqMusicStatus(String installationID) throws ApiException {
		String request = "integrations/qqmusic/status?installation_id=" + urlEncode(installationID);
		try {
			// keeps the JSONException handler valid for a parser that does not declare it
			if (false) {
				throw (JSONException) null;
			}
			return LoginStatus.parseQq(execute(new HttpRequestConfig("GET", buildUrl(request), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * appUserID, deviceID, title and artist are always appended, even when empty; track_id and
	 * album only when non-empty. The fields are cast to String, and lyricPlatform and lyricSongID
	 * must be non-null because isEmpty is called on them directly.
	 */
	public final LyricsResolver fetchSongInsights(StringNormalizer request, boolean force) throws ApiException {
		StringBuilder path = new StringBuilder("song-insights?app_user_id=");
		path.append(urlEncode((String) request.appUserID)).append("&device_id=").append(urlEncode((String) request.deviceID));
		path.append("&title=").append(urlEncode((String) request.title)).append("&artist=").append(urlEncode((String) request.artist));
		appendParam(path, "track_id", (String) request.trackID);
		appendParam(path, "album", (String) request.album);
		// The lyric pair is sent only when both halves are present, so a platform without a song
		// ID is dropped.
		if (!((String) request.lyricPlatform).isEmpty() && !((String) request.lyricSongID).isEmpty()) {
			appendParam(path, "lyric_platform", (String) request.lyricPlatform);
			appendParam(path, "lyric_song_id", (String) request.lyricSongID);
		}
		// force adds retry=1; the request goes through execute, so no total deadline applies.
		if (force) {
			path.append("&retry=1");
		}
		try {
			// keeps the JSONException handler valid for a parser that does not declare it
			if (false) {
				throw (JSONException) null;
			}
			return LyricsResolver.parseResponse(execute(new HttpRequestConfig("GET", buildUrl(path.toString()), new LinkedHashMap(), "")));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * Statuses 200 to 299 inclusive return the body as received, so a 204 returns whatever message
	 * holds. Any other status throws an ApiException carrying the code and the untrimmed body,
	 * with a message built from the code and the trimmed body. An IOException from send becomes
	 * networkError with status -1.
	 */
	public final String execute(HttpRequestConfig request) throws ApiException {
		ErrorInfo response;
		try {
			response = this.cache.send(request);	
		} catch (IOException exception) {
			throw ApiException.networkError(exception);
		}
		if (response.code >= 200 && response.code <= 299) {
			return response.message;
		}
		throw new ApiException(new StringBuilder("服务器错误 (").append(response.code).append("): ").append(response.message.trim()).toString(), response.code, response.message, null);
	}

	/**
	 * Each call starts a new daemon thread, so a hung request cannot keep the process alive, and
	 * waits at most 2500 ms for the whole task, not per step.
	 */
	public final String executeWithDeadline(HttpRequestConfig request) throws ApiException {
		java.util.concurrent.FutureTask<String> task = new java.util.concurrent.FutureTask<String>(new androidx.media3.datasource.BitmapLoadTask(this, request, 2));
		Thread thread = new Thread(task, "lyrics-resolve-http");
		thread.setDaemon(true);
		thread.start();
		long deadlineMillis = 2500L;
		try {
			return task.get(deadlineMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
		} catch (java.util.concurrent.TimeoutException exception) {
			// cancel(true) interrupts the worker thread, and the caller gets a networkError
			// wrapping a SocketTimeoutException instead of a TimeoutException.
			task.cancel(true);
			throw ApiException.networkError(new java.net.SocketTimeoutException("lyrics resolution exceeded total deadline"));
		} catch (InterruptedException exception) {
			task.cancel(true);
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// for code further up the stack.
			Thread.currentThread().interrupt();
			throw ApiException.networkError(exception);
		} catch (java.util.concurrent.ExecutionException exception) {
			Throwable cause = exception.getCause();
			// An ApiException from the task is rethrown unchanged so its statusCode and body
			// survive; any other cause is wrapped as a network error.
			if (cause instanceof ApiException) {
				throw (ApiException) cause;
			}
			throw ApiException.networkError(cause);
		}
	}

	/**
	 * The response body is ignored; only a non-2xx status or a network failure is reported. The
	 * appUserID argument goes into the X-Device-ID header and deviceID into the body as the device
	 * to remove.
	 */
	public final void removeDevice(String deviceID, String appUserID) throws ApiException {
		try {
			LinkedHashMap headers = jsonHeaders();
			headers.put("X-Device-ID", AppUtil.nullToEmpty(appUserID));
			JSONObject body = new JSONObject();
			body.put("deviceIDToRemove", AppUtil.nullToEmpty(deviceID));
			execute(new HttpRequestConfig("POST", buildUrl("billing/devices/remove"), headers, body.toString()));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * A null path becomes "", and after trimming one leading slash is dropped. With base "x/api",
	 * "/v1/a" gives "x/api/v1/a" and "" gives "x/api/"; "//a" keeps one slash and gives
	 * "x/api//a".
	 */
	public final String buildUrl(String path) {
		String trimmed = path == null ? "" : path.trim();
		String relative = trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
		return this.baseUrl + "/" + relative;
	}

	/**
	 * code must be non-null because it is trimmed; a successful reply is parsed into Entitlements.
	 */
	public final Entitlements redeemInvite(String code, String appUserID, String deviceID) throws ApiException {
		try {
			JSONObject body = new JSONObject();
			body.put("appUserID", AppUtil.nullToEmpty(appUserID));
			body.put("deviceID", AppUtil.nullToEmpty(deviceID));
			body.put("code", code.trim());
			return Entitlements.parse(execute(newPostRequest("billing/invite/redeem", body.toString())));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * The first argument is sent as "email" and the second as "deviceID". optString returns ""
	 * when restoreSessionID is absent, so a reply without it still yields an OrderStatus with an
	 * empty ID; a reply that is not a JSON object throws parseError.
	 */
	public final SidebarIcon startRestore(String email, String deviceID) throws ApiException {
		try {
			JSONObject body = new JSONObject();
			body.put("email", AppUtil.nullToEmpty(email));
			body.put("deviceID", AppUtil.nullToEmpty(deviceID));
			String response = execute(newPostRequest("billing/restore/start", body.toString()));
			return new SidebarIcon(new JSONObject(response).optString("restoreSessionID"), 3);
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * Second restore step: sessionID is the restoreSessionID from startRestore, and the third
	 * argument is sent as "deviceID".
	 */
	public final Entitlements verifyRestore(String sessionID, String code, String appUserID) throws ApiException {
		try {
			JSONObject body = new JSONObject();
			body.put("restoreSessionID", AppUtil.nullToEmpty(sessionID));
			body.put("code", AppUtil.nullToEmpty(code));
			body.put("deviceID", AppUtil.nullToEmpty(appUserID));
			return Entitlements.parse(execute(newPostRequest("billing/restore/verify", body.toString())));
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}

	/**
	 * Returns null unless status is "matched" and title, artist, platform and songID are all
	 * non-empty; optString gives "" for missing keys. A reply of status "matched" with an empty
	 * platform therefore returns null. Platform and songID are checked but not kept in the
	 * SongMatch.
	 */
	public final UserProfile reconcileMetadata(String appUserID, String deviceID, String title, String artist) throws ApiException {
		try {
			JSONObject body = new JSONObject();
			body.put("appUserID", AppUtil.nullToEmpty(appUserID));
			body.put("deviceID", AppUtil.nullToEmpty(deviceID));
			body.put("title", AppUtil.nullToEmpty(title));
			body.put("artist", AppUtil.nullToEmpty(artist));
			body.put("rulesetVersion", 1);
			JSONObject response = new JSONObject(execute(newPostRequest("recognition/metadata/reconcile", body.toString())));
			if (!"matched".equals(response.optString("status"))) {
				return null;
			}
			String matchedTitle = AppUtil.nullToEmpty(response.optString("title"));
			String matchedArtist = AppUtil.nullToEmpty(response.optString("artist"));
			String platform = AppUtil.nullToEmpty(response.optString("platform"));
			String songID = AppUtil.nullToEmpty(response.optString("songID"));
			if (matchedTitle.isEmpty() || matchedArtist.isEmpty() || platform.isEmpty() || songID.isEmpty()) {
				return null;
			}
			return new UserProfile(matchedTitle, matchedArtist, 4);
		} catch (JSONException exception) {
			throw ApiException.parseError(exception);
		}
	}
}
