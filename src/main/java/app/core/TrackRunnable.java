package app.core;

import fm.shiyin.android.MainActivity;

/**
 * Action 0 opens the track. Any other action appends it to the history.
 */
public final class TrackRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final ChatMessage track;

    public TrackRunnable(MainActivity activity, ChatMessage track, int action) {
        this.action = action;
        this.activity = activity;
        this.track = track;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatMessage chatMessage = this.track;
        MainActivity mainActivity = this.activity;
        int requestCode = MainActivity.REQUEST_CODE;
        switch (this.action) {
            case 0:
                mainActivity.openTrack(chatMessage);
                return;
            default:
                mainActivity.trackHistory.add(chatMessage);
                // lastTrackId only moves forward. An older messageId leaves it unchanged.
                mainActivity.lastTrackId = Math.max(mainActivity.lastTrackId, chatMessage.messageId);
                // A delay of 0 asks for an immediate refresh.
                mainActivity.scheduleRefresh(0L);
                mainActivity.updateTrackViews(false);
                return;
        }
    }
}
