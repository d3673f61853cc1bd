/*
 * Holds one chat message's id and trimmed text; fromJson reads "id" and "content" through optLong
 * and optString defaults, and a null content becomes an empty string.
 */
package app.core;

import org.json.JSONObject;

public final class ChatMessage {
    public final long messageId;
    public final String content;

    public ChatMessage(String content, long messageId) {
        this.messageId = messageId;
        this.content = content == null ? "" : content.trim();
    }

    public static ChatMessage fromJson(JSONObject json) {
        long id = json.optLong("id");
        json.optString("stationId");
        json.optString("nickname");
        String content = json.optString("content");
        json.optString("createdAt");
        return new ChatMessage(content, id);
    }
}
