/*
 * Builds a chat message body from StationStore.identityJson using the activity's current page key
 * and client identity, adds a type and one payload field, and posts it through stationChatStore.
 * Type 1 sends text as content; any other type sends it as the reactionId of a reaction. A null
 * text is sent as an empty string.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends a text or reaction message built on the activity's identity payload. */
public final class OutgoingMessage {

    public final MainActivity activity;
    public final String text;
    public final int type;

    public OutgoingMessage(MainActivity activity, String text, int type) {
        this.type = type;
        this.activity = activity;
        this.text = text;
    }

    public ChatMessage build() throws IOException, JSONException {
        switch (type) {
            case 1: {
                MainActivity a = activity;
                org.json.JSONObject body = StationStore.identityJson(a.currentPageKey(), a.clientIdentity);
                body.put("type", "text");
                body.put("content", text != null ? text : "");
                // IOException and JSONException from posting propagate to the caller of build.
                return a.stationChatStore.postMessage(body);
            }
            default: {
                MainActivity a = activity;
                org.json.JSONObject body = StationStore.identityJson(a.currentPageKey(), a.clientIdentity);
                body.put("type", "reaction");
                body.put("reactionId", text != null ? text : "");
                return a.stationChatStore.postMessage(body);
            }
        }
    }
}
