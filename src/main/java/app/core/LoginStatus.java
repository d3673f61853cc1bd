/*
 * Turns a music platform's login-status JSON into an immutable record holding the authorized flag,
 * a numeric state and a display name. Two static parsers exist, one per platform, and each hands
 * the values to the four-argument constructor, which normalises them the same way whichever
 * provider code is passed. Missing JSON keys fall back to the defaults of optString and
 * optBoolean: an empty string and false.
 */
package app.core;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


public final class LoginStatus {
    public final boolean authorized;
    public final int state;
    public final String displayName;

    /**
     * Stores the values exactly as passed, without the trimming and the zero-state replacement
     * done by the four-argument constructor.
     */
    public LoginStatus(boolean authorized, String displayName, int state) {
        this.state = state;
        this.displayName = displayName;
        this.authorized = authorized;
    }

    /**
     * The state text is mapped through WeChatAuthCodes.parseAuthState, and the result is built
     * with provider code 1. Malformed JSON raises JSONException from the JSONObject constructor.
     */
    public static LoginStatus parseNetease(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        root.optString("provider");
        boolean authorized = root.optBoolean("authorized");
        int authState = WeChatAuthCodes.parseAuthState(root.optString("state"));
        String displayName = root.optString("displayName");
        root.optString("neteaseUserID");
        return new LoginStatus(displayName, authState, 1, authorized);
    }

    public static LoginStatus parseQq(String json) {
        try {
            JSONObject root = new JSONObject(json);
            root.optString("provider");
            boolean authorized = root.optBoolean("authorized");
            String rawState = root.optString("state");
            // Trimming and lower-casing come before the comparison, so "  AUTHORIZED " matches
            // "authorized" and becomes state 3.
            String normalizedState = (rawState == null ? "" : rawState.trim()).toLowerCase(Locale.ROOT);
            // Unknown states fall back to 1 (not configured).
            int state = 1;
            // The candidates are tried in the order 1, 2, 3, and the first one whose state name
            // equals the normalised text wins. Any other text leaves the default of 1.
            for (int candidate : new int[] {1, 2, 3}) {
                String stateName;
                if (candidate == 1) {
                    stateName = "not_configured";
                } else if (candidate == 2) {
                    stateName = "authorization_required";
                } else if (candidate == 3) {
                    stateName = "authorized";
                } else {
                    throw null;
                }
                if (stateName.equals(normalizedState)) {
                    state = candidate;
                    break;
                }
            }
            String displayName = root.optString("displayName");
            root.optString("qqMusicUserID");
            return new LoginStatus(displayName, state, 2, authorized);
        } catch (Throwable thrown) {
            // Every failure, including a JSONException from malformed input, is rethrown
            // unchanged. This is why the method can omit a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Both provider branches apply the same rules: a state of 0 becomes 1, and the display name is
     * trimmed, with null turning into an empty string. The provider code itself is not stored.
     */
    public LoginStatus(String displayName, int state, int provider, boolean authorized) {
        switch (provider) {
            case 2:
                this.authorized = authorized;
                this.state = state == 0 ? 1 : state;
                this.displayName = displayName == null ? "" : displayName.trim();
                break;
            default:
                this.authorized = authorized;
                this.state = state == 0 ? 1 : state;
                this.displayName = displayName == null ? "" : displayName.trim();
                break;
        }
    }

    // Rethrows checked JSON errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is. The
        // RuntimeException return type exists only so that callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
