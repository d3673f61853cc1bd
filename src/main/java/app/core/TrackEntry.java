package app.core;

import android.view.View;
import android.widget.FrameLayout;

/**
 * A live comment on its way across the player: its message, its bubble in its lane, and the
 * crossing from fromX to toX that started at startTime (SystemClock.uptimeMillis).
 */
public final class TrackEntry {
    public final long messageId;
    public final View view;
    public final FrameLayout container;
    public final float fromX;
    public final float toX;
    public final long startTime;

    public TrackEntry(long messageId, View view, FrameLayout container, float fromX, float toX, long startTime) {
        this.messageId = messageId;
        this.view = view;
        this.container = container;
        this.fromX = fromX;
        this.toX = toX;
        this.startTime = startTime;
    }
}
