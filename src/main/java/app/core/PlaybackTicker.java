package app.core;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.Player;

import fm.shiyin.android.MainActivity;

public final class PlaybackTicker implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public PlaybackTicker(MainActivity activity, int sourceEndpoint) { mode = sourceEndpoint; this.activity = activity; }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Comment poller, re-posted every 5000 ms for as long as commentHandler exists,
                // even when a fetch is skipped. The generation is captured before the fetch so a
                // late result can be matched to its request. A changed key resets the cursor,
                // count and queue before fetching. commentsLoading is set before the task is
                // queued, which blocks overlapping fetches on the next tick.
                if (activity.danmakuEnabled && !activity.pageLoading && activity.currentStation != null && activity.clientIdentity != null) { int requestId = activity.pageGeneration; String normalized = activity.currentPageKey(); if (!normalized.isEmpty()) { if (!normalized.equals(activity.lastCommentKey)) { activity.lastCommentKey = normalized; activity.pageCursor = 0; activity.loadedPageNumber = 0; RecentItemBuffer queue = activity.pageItems; queue.items.clear(); queue.seen.clear(); queue.removedCount = 0; activity.clearDanmakuOverlay(); } long timeline = activity.pageCursor; String epgChannelId = activity.clientIdentity.key; activity.pageLoading = true; activity.worker.execute(new MessageFetchTask(activity, requestId, normalized, epgChannelId, timeline)); } } Handler h = activity.commentHandler; if (h != null) h.postDelayed(this, 5000); return;
            case 1:
                // Iterates backwards so removing by index never skips an entry. Each comment
                // crosses in 12000 ms, clamped at 1; after 6000 ms, progress 0.5 puts it halfway
                // between fromX and toX. Frames repeat every 33 ms until the list empties, then
                // the next comment is scheduled only if none is pending.
                long currentTime = SystemClock.uptimeMillis(); for (int i = activity.floatingComments.size() - 1; i >= 0; i--) { TrackEntry entry = (TrackEntry) activity.floatingComments.get(i); float progress = Math.min(1.0f, (currentTime - entry.startTime) / 12000.0f); View itemView = entry.view; itemView.setTranslationX(entry.fromX + (entry.toX - entry.fromX) * progress); if (progress >= 1.0f) { entry.container.removeView(itemView); activity.floatingComments.remove(i); } } if (activity.floatingComments.isEmpty()) { activity.floatingAnimation = null; activity.floatingActive = false; if (activity.pendingComment == null) activity.scheduleNextComment(0); } else activity.floatingHandler.postDelayed(this, 33); return;
            default:
                // Stall watchdog, every 2000 ms. A non-zero position that repeats on two consecutive
                // checks rebuilds the player and replays the current source. That path returns
                // without re-posting this runnable. Position 0 never counts as a stall.
                Player player = activity.player; if (player != null && player.isPlaying() && player.getPlaybackState() == Player.STATE_READY) { long position = player.getCurrentPosition(); if (position == activity.lastPosition && position != 0) { activity.stallCount++; if (activity.stallCount >= 2) { activity.stallCount = 0; activity.statusMessage = "检测到模拟器音频输出异常，正在重置通道..."; activity.releasePlayer(); activity.recreatePlayer(); StationInfo source = activity.currentStation; if (source != null) activity.playStation(source); return; } } else { activity.stallCount = 0; activity.lastPosition = position; } } else activity.stallCount = 0; activity.watchdogHandler.postDelayed(this, 2000); return;
        }
    }
}
