package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the NetEase authorisation check (ApiClient.checkNeteaseAuth): whether the QR key has
 * been authorised yet, and the server's status message ("" when it sends none).
 */
public final class ApiResult {
    public final boolean success;
    public final String payload;

    public ApiResult(boolean success, String payload) {
        this.success = success;
        this.payload = payload;
    }

    /** Reads "authorized" and "message"; malformed JSON throws JSONException. */
    public static ApiResult parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        return new ApiResult(root.optBoolean("authorized"), root.optString("message"));
    }
}
