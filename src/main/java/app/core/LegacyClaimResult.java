package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of POST account/legacy/claim. Its fields are read by the caller that applies the
 * claim, so the parsed object is kept whole; a body that is not a JSON object throws.
 */
public final class LegacyClaimResult {
    public final JSONObject json;

    public LegacyClaimResult(JSONObject json) {
        this.json = json;
    }

    public static LegacyClaimResult fromJson(String body) throws JSONException {
        return new LegacyClaimResult(new JSONObject(body));
    }
}
