/*
 * Sends one danmaku message through the activity's danmaku client (StationStore): a text message when kind is 1,
 * a reaction for any other kind. Both paths start from the listener JSON built from the activity's
 * current station key and identity, then add a type and the content. send returns what
 * postMessage returns and passes on any IOException or JSONException.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSender {
   public final int kind;
   public final MainActivity activity;
   /**
    * Message text for kind 1 and reaction id otherwise. A null value is sent as an empty string.
    */
   public final String content;

   public MessageSender(MainActivity activity, String content, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.content = content;
   }

   public ChatMessage send() throws IOException, JSONException {
      switch (this.kind) {
         case 1:
            MainActivity activity2 = this.activity;
            StationStore radioRepository2 = activity2.stationChatStore;
            String sessionId2 = activity2.currentPageKey();
            SourceKey playbackStation2 = activity2.clientIdentity;
            // getClass forces a NullPointerException here if the repository is null, before any
            // JSON is built.
            radioRepository2.getClass();

            // The session id and source key are read when send runs, not when the sender is
            // created.
            JSONObject messageJson = StationStore.identityJson(sessionId2, playbackStation2);
            messageJson.put("type", "text");

            String content = this.content;
            if (content == null) {
               content = "";
            }
            messageJson.put("content", content);

            return radioRepository2.postMessage(messageJson);
         default:
            MainActivity activity = this.activity;
            StationStore radioRepository = activity.stationChatStore;
            String sessionId = activity.currentPageKey();
            SourceKey playbackStation = activity.clientIdentity;
            radioRepository.getClass();
            JSONObject reactionJson = StationStore.identityJson(sessionId, playbackStation);
            // A reaction carries its value under reactionId instead of content.
            reactionJson.put("type", "reaction");
            String reactionId = this.content;
            if (reactionId == null) {
               reactionId = "";
            }

            reactionJson.put("reactionId", reactionId);
            return radioRepository.postMessage(reactionJson);
      }
   }
}
