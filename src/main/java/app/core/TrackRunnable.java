package app.core;

import fm.shiyin.android.MainActivity;

/**
 * Action 0 shows the comment in the player's next lane. Any other action keeps it with the
 * station's comments (a comment this device sent) and lets the comments' turn take it up.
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
        switch (this.action) {
            case 0:
                mainActivity.showComment(chatMessage);
                return;
            default:
                mainActivity.pageItems.add(chatMessage);
                // The cursor only moves forward. An older messageId leaves it unchanged.
                mainActivity.pageCursor = Math.max(mainActivity.pageCursor, chatMessage.messageId);
                // A delay of 0 asks for an immediate refresh.
                mainActivity.scheduleNextComment(0L);
                mainActivity.onPageLoaded(false);
                return;
        }
    }
}
