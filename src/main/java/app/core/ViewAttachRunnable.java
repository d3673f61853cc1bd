/*
 * Schedules one danmaku bubble in a lane so that it does not overlap the bubble launched before
 * it. Mode 0 runs after the bubble's TextView has been added to its FrameLayout. It measures the
 * spacing against the lane's newest bubble, then either launches now or posts a mode-1 copy of
 * itself with the computed delay. Mode 1 clears the activity's pending-launch fields and launches.
 * The two constructors differ only in argument order, and that order is what chooses the mode.
 */
package app.core;

import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

import java.util.Iterator;

public final class ViewAttachRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final DanmakuMessage entry;
    public final FrameLayout container;
    public final TextView view;

    public ViewAttachRunnable(MainActivity mainActivity, TextView textView, FrameLayout frameLayout, DanmakuMessage danmakuMessage) {
        this.mode = 0;
        this.activity = mainActivity;
        this.view = textView;
        this.container = frameLayout;
        this.entry = danmakuMessage;
    }

    public ViewAttachRunnable(MainActivity mainActivity, DanmakuMessage danmakuMessage, TextView textView, FrameLayout frameLayout) {
        this.mode = 1;
        this.activity = mainActivity;
        this.entry = danmakuMessage;
        this.view = textView;
        this.container = frameLayout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                TextView bubbleTextView = this.view;
                FrameLayout frameLayout = this.container;
                DanmakuMessage danmakuMessage = this.entry;
                // Abandons the launch if danmaku was switched off, or if the view was detached or
                // moved to another container while this task was queued.
                if (!mainActivity.danmakuActive || bubbleTextView.getParent() != frameLayout) {
                    return;
                }
                // A zero width means the view has not been laid out yet. The view is dropped and
                // the scheduler retried in 100 ms, so timing is never computed against a zero
                // width.
                if (bubbleTextView.getWidth() <= 0) {
                    frameLayout.removeView(bubbleTextView);
                    mainActivity.scheduleNextDanmaku(100L);
                    return;
                }
                // Find the most recently started bubble in the same lane
                Bubble latest = null;
                Iterator iterator = mainActivity.activeBubbles.iterator();
                while (iterator.hasNext()) {
                    Bubble candidate = (Bubble) iterator.next();
                    if (candidate.container == frameLayout && (latest == null || candidate.startedAt > latest.startedAt)) {
                        latest = candidate;
                    }
                }
                long delay = 0;
                if (latest != null) {
                    int width = latest.view.getWidth();
                    int width2 = bubbleTextView.getWidth();
                    int width3 = frameLayout.getWidth();
                    int gap = mainActivity.dp(32);
                    long durationMillis = 12000L;
                    double d = width;
                    double d2 = width2;
                    double d3 = width3;
                    double d4 = gap;
                    if (!Double.isInfinite(d) && !Double.isNaN(d) && !Double.isInfinite(d2) && !Double.isNaN(d2) && !Double.isInfinite(d3) && !Double.isNaN(d3) && width > 0 && width2 > 0 && width3 > 0) {
                        // Waits until the newest bubble has moved far enough, clamped to
                        // 1600..12000 ms. Example: latest 200 px, new 100 px, lane 1000 px, gap 64
                        // px gives max((200+64)*12000/1200 = 2640, 12000*(64+100)/1100 ≈ 1789) =
                        // 2640 ms.
                        long capped = (long) Math.ceil(Math.min(durationMillis, Math.max(Math.max(0L, 1600L), Math.max((d + Math.max(0.0d, d4)) * durationMillis / (d + d3), durationMillis * (Math.max(0.0d, d4) + d2) / (d3 + d2)))));
                        durationMillis = capped;
                    }
                    // Time already elapsed since the newest bubble started counts against the
                    // wait, and a negative remainder becomes 0.
                    delay = Math.max(0L, (latest.startedAt + durationMillis) - SystemClock.uptimeMillis());
                }
                if (delay <= 0) {
                    mainActivity.launchDanmaku(danmakuMessage, bubbleTextView, frameLayout);
                    return;
                }
                // Records the pending bubble, container, id and task on the activity. Mode 1
                // resets these to null and -1 when it fires.
                mainActivity.pendingDanmakuView = bubbleTextView;
                mainActivity.pendingDanmakuContainer = frameLayout;
                mainActivity.pendingDanmakuId = danmakuMessage.id;
                mainActivity.pendingDanmakuTask = new ViewAttachRunnable(mainActivity, danmakuMessage, bubbleTextView, frameLayout);
                mainActivity.uiHandler.postDelayed(mainActivity.pendingDanmakuTask, delay);
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.pendingDanmakuTask = null;
                mainActivity2.pendingDanmakuView = null;
                mainActivity2.pendingDanmakuContainer = null;
                mainActivity2.pendingDanmakuId = -1L;
                mainActivity2.launchDanmaku(this.entry, this.view, this.container);
                return;
        }
    }
}
