/*
 * Starts a floating chat message in a container, timed so it does not run into the newest message
 * already moving in that container. Mode 0 checks that the page and view are still valid, finds
 * the latest entry in the same container and works out a delay. With no delay it launches at once.
 * Otherwise it records the waiting message on MainActivity and posts a mode-1 task on mainHandler,
 * which clears those fields and then launches.
 */
package app.core;

import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class PendingViewTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final TextView view;
    public final FrameLayout container;
    public final ChatMessage item;
    /**
     * The order of the arguments alone picks the mode: (view, container, item) builds a mode-0
     * check, while (item, view, container) below builds the mode-1 delayed launch.
     */
    public PendingViewTask(MainActivity mainActivity, TextView view, FrameLayout container, ChatMessage item) {
        this.mode = 0;
        this.activity = mainActivity;
        this.view = view;
        this.container = container;
        this.item = item;
    }
    public PendingViewTask(MainActivity mainActivity, ChatMessage item, TextView view, FrameLayout container) {
        this.mode = 1;
        this.activity = mainActivity;
        this.item = item;
        this.view = view;
        this.container = container;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (!mainActivity.pageOpen) {
                    return;
                }
                TextView tv = this.view;
                // A view that was detached or moved to another container is dropped.
                if (tv.getParent() != this.container) {
                    return;
                }
                FrameLayout fl = this.container;
                ChatMessage chatMessage = this.item;
                // A view with no width yet is removed and the next comment is scheduled again
                // after 100 ms.
                if (tv.getWidth() <= 0) {
                    fl.removeView(tv);
                    mainActivity.scheduleNextComment(100L);
                    return;
                }
                TrackEntry latest = null;
                // Picks the entry in the same container with the greatest startTime.
                for (TrackEntry e : (ArrayList<TrackEntry>) mainActivity.floatingComments) {
                    if (e.container == fl && (latest == null || e.startTime > latest.startTime)) {
                        latest = e;
                    }
                }
                long delay;
                if (latest != null) {
                    double latestWidth = latest.view.getWidth();
                    double width = tv.getWidth();
                    double containerWidth = fl.getWidth();
                    double gap = mainActivity.dp(32);
                    // Full travel time in milliseconds, 12000; it stays the wait when any width is
                    // invalid or not positive.
                    long duration = Math.max(1L, 12000L);
                    if (!Double.isInfinite(latestWidth) && !Double.isNaN(latestWidth) && !Double.isInfinite(width)
                            && !Double.isNaN(width) && !Double.isInfinite(containerWidth) && !Double.isNaN(containerWidth)
                            && !(latestWidth <= 0.0) && !(width <= 0.0) && !(containerWidth <= 0.0)) {
                        // Wait until the latest item in this container has moved far enough
                        // that the new one starts with a gap and does not catch up with it
                        double spacing = Math.max(0.0, gap);
                        // For example, latest width 200, new width 300, container 1000, gap 64:
                        // (264)*12000/1200 = 2640 and (364)*12000/1300 = 3360, so the wait is 3360
                        // ms, held between 1600 and 12000.
                        double total = duration;
                        duration = Math.min(duration,
                                (long) Math.ceil(Math.min(total,
                                Math.max(Math.max(0L, 1600L),
                                Math.max((latestWidth + spacing) * total / (latestWidth + containerWidth),
                                (spacing + width) * total / (containerWidth + width))))));
                    }
                    // The time since the latest entry started is subtracted and the result clamped
                    // at zero, so an entry that is already far along gives a short or zero delay.
                    delay = Math.max(0L, latest.startTime + duration - SystemClock.uptimeMillis());
                } else {
                    delay = 0L;
                }
                if (delay <= 0) {
                    mainActivity.launchChatMessage(chatMessage, tv, fl);
                    return;
                }
                // The activity's pending fields name the waiting view, container and message id
                // while the delayed task is queued.
                mainActivity.pendingChatView = tv;
                mainActivity.pendingChatContainer = fl;
                mainActivity.pendingChatId = chatMessage.messageId;
                final PendingViewTask pending = mainActivity.pendingChatTask = new PendingViewTask(mainActivity, chatMessage, tv, fl);
                mainActivity.mainHandler.postDelayed(pending, delay);
                return;
            default:
                MainActivity main = this.activity;
                // Clears the pending fields, with -1 for the id, before launching the message.
                main.pendingChatTask = null;
                main.pendingChatView = null;
                main.pendingChatContainer = null;
                main.pendingChatId = -1;
                main.launchChatMessage(this.item, this.view, this.container);
        }
    }
}
