/*
 * Holds a display name and avatar URL, built from account JSON or from listening status. Two
 * constructors store both values as given, ignoring their extra arguments, and the int constructor
 * normalizes by mode. fromJson reads the identities array, and listeningStatus reuses the two
 * fields for a listener line and a button label.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
    public final String displayName;
    public final String avatarUrl;

    /**
     * The short argument only selects this overload.
     */
    public UserProfile(String displayName, String avatarUrl, short unused) {
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    /**
     * extraText and extraDetail are ignored.
     */
    public UserProfile(String displayName, String avatarUrl, String extraText, String extraDetail) {
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
    }

    // mode selects how both values are normalized
    public UserProfile(String displayName, String avatarUrl, int mode) {
        // Mode 4 replaces null with "" without trimming, mode 5 trims and throws
        // NullPointerException on null, mode 6 maps null to "" and trims, and any other mode, such
        // as the 0 used by fromJson, goes through RadioUtils.trimOrEmpty.
        switch (mode) {
            case 4:
                this.displayName = displayName == null ? "" : displayName;
                this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
                return;
            case 5:
                this.displayName = displayName.trim();
                this.avatarUrl = avatarUrl.trim();
                return;
            case 6:
                this.displayName = displayName == null ? "" : displayName.trim();
                this.avatarUrl = avatarUrl != null ? avatarUrl.trim() : "";
                return;
            default:
                this.displayName = RadioUtils.trimOrEmpty(displayName);
                this.avatarUrl = RadioUtils.trimOrEmpty(avatarUrl);
                return;
        }
    }

    /**
     * Takes the first identity whose provider is "wechat". Without one, the name is the phone
     * identity's hint and the avatar stays empty.
     */
    public static UserProfile fromJson(String streamUrl) throws JSONException {
        JSONObject object = new JSONObject(streamUrl);
        JSONArray identities = object.optJSONArray("identities");
        String displayName = "";
        String avatarUrl = "";
        String phoneHint = "";
        if (identities != null) {
            for (int index = 0; index < identities.length(); index++) {
                JSONObject identity = identities.optJSONObject(index);
                // Identities that are not objects are skipped; the phone hint keeps the last phone
                // identity seen before the loop stops, so a wechat identity with an empty hint
                // falls back to that earlier phone hint.
                if (identity != null && "wechat".equals(
                    identity.optString("provider")
                )) {
                    displayName = identity.optString("displayHint");
                    avatarUrl = identity.optString("avatarURL");
                    break;
                } else if (identity != null && "phone".equals(identity.optString("provider"))) {
                    phoneHint = identity.optString("displayHint");
                }
            }
        }
        object.optString("accountID");
        object.optString("sessionID");
        object.optString("status");
        return new UserProfile(displayName.isEmpty() ? phoneHint : displayName, avatarUrl, 0);
    }

    public static UserProfile listeningStatus(int listenerCount, boolean danmakuEnabled) {
        // For example 12 listeners gives "12 人正在听"; zero or fewer gives the connecting text.
        String summary = listenerCount > 0
            ? listenerCount + " 人正在听"
            : "正在连接同频听众";
        return new UserProfile(
            summary,
            danmakuEnabled
                ? "发弹幕"
                : "回应",
            (short) 0
        );
    }
}
