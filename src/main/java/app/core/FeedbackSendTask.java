/*
 * Runnable that builds a LyricsResponse from the item's displayName and avatarUrl, using kind 1
 * for mode 0 and kind 2 for any other mode. It then asks the activity's songRecognitionService to
 * authorize that record. Only when a non-empty client instance id comes back does it pass that id
 * and the same record to collectPlaylist.
 */
package app.core;

import fm.shiyin.android.MainActivity;

/** Submits a link pair to the song recognition service. */
public final class FeedbackSendTask implements Runnable {

    public final MainActivity activity;
    public final UserProfile item;
    public final int mode; // 0=request type 1, otherwise=request type 2

    public FeedbackSendTask(MainActivity activity, UserProfile item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override public void run() {
        switch (mode) {
            case 0: {
                MainActivity a = activity;
                UserProfile item = this.item;
                SongRecognitionService s = a.songRecognitionService;
                LyricsResponse rec = new LyricsResponse(
                        1, item.displayName, item.avatarUrl, null);
                // An empty id ends the task quietly: collectPlaylist is not called and no error is
                // raised.
                String clientInstanceId = s.ensureAuthorized(rec);
                if (!clientInstanceId.isEmpty()) {
                    s.collectPlaylist(clientInstanceId, rec);
                }
                break;
            }
            default: {
                MainActivity a = activity;
                UserProfile item = this.item;
                SongRecognitionService s = a.songRecognitionService;
                LyricsResponse rec = new LyricsResponse(
                        2, item.displayName, item.avatarUrl, null);
                String clientInstanceId = s.ensureAuthorized(rec);
                if (!clientInstanceId.isEmpty()) {
                    s.collectPlaylist(clientInstanceId, rec);
                }
            }
        }
    }
}
