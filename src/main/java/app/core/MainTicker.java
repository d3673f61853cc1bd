/*
 * Runs three self-rescheduling loops for the main screen, chosen by mode, and each reposts itself
 * through its own handler on MainActivity: a danmaku poller, a bubble animation frame loop and a
 * playback stall watchdog. All state lives on the activity. The loops end when their handler is
 * null, when no bubbles remain, or when a stall triggers a reset.
 */
package app.core;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.Player;

import fm.shiyin.android.MainActivity;

// 主界面的定时任务：mode 0 每 5 秒拉取弹幕，mode 1 驱动气泡横移帧循环，其余检测播放位置是否停滞。
public final class MainTicker implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public MainTicker(int mode, MainActivity activity) {
        this.mode = mode; this.activity = activity;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0: // 每 5 秒拉取一次弹幕；频道变化时先清空缓存
                MainActivity activity = this.activity;
                if (activity.danmakuEnabled && !activity.danmakuLoading && activity.danmakuView != null && activity.currentTrack != null) {
                    int s = activity.danmakuBatchSize; String ch = activity.danmakuChannel();
                    // An empty channel skips the fetch, but the 5 second repost below still
                    // happens.
                    if (!ch.isEmpty()) {
                        if (!ch.equals(activity.danmakuChannelKey)) {
                            activity.danmakuChannelKey = ch; activity.danmakuCursor = 0L; activity.danmakuCount = 0;
                            RecentItemCache cache = activity.danmakuCache;
                            cache.entries.clear(); cache.keys.clear(); cache.count = 0;
                            activity.clearDanmakuViews();
                        }
                        long ts = activity.danmakuCursor; String cur = activity.currentTrack.key;
                        // Set before queuing, so ticks that arrive while this query runs do not
                        // start a second one.
                        activity.danmakuLoading = true;
                        activity.backgroundExecutor.execute(new QueryTask(activity, s, ch, cur, ts));
                    }
                }
                Handler h = this.activity.danmakuHandler;
                if (h != null) h.postDelayed(this, 5000L);
                break;
            case 1: // 气泡帧循环：12 秒内从起点移到终点，约 33ms 一帧
                long now = SystemClock.uptimeMillis();
                MainActivity owner = this.activity;
                // Iterates from the end so removing a finished bubble by index does not skip the
                // next one.
                for (int i = owner.bubbles.size() - 1; i >= 0; i--) {
                    Bubble b = (Bubble) owner.bubbles.get(i);
                    float f = b.fromX;
                    // Example: fromX 0, toX -600 and 6000 ms elapsed give progress 0.5 and
                    // translationX -300; from 12000 ms on, progress clamps to 1 and the bubble is
                    // removed.
                    float progress = Math.min(1f, (now - b.startTime) / 12000f);
                    b.view.setTranslationX(f + (b.toX - f) * progress);
                    if (progress >= 1f) { b.parent.removeView(b.view); owner.bubbles.remove(i); }
                }
                if (owner.bubbles.isEmpty()) {
                    owner.bubbleTicker = null; owner.bubbleAnimating = false;
                    // With no bubbles left the loop ends instead of reposting; a new bubble is
                    // scheduled at once unless one is already pending.
                    if (owner.pendingBubble == null) owner.scheduleBubble(0L);
                } else owner.bubbleHandler.postDelayed(this, 33L);
                break;
            default: // 音频通道异常检测
                MainActivity main = this.activity;
                boolean stuck = false;
                if (main.player != null && main.player.isPlaying() && main.player.getPlaybackState() == Player.STATE_READY) {
                    long posNow = main.player.getCurrentPosition();
                    // A position of 0 never counts as stalled, so playback that has not advanced
                    // yet is not reset.
                    if (posNow == main.lastPosition && posNow != 0) {
                        // 连续 2 次检测位置未变（约 4 秒）视为卡住
                        main.stallCount++;
                        if (main.stallCount >= 2) stuck = true;
                    } else {
                        main.stallCount = 0;
                        main.lastPosition = posNow;
                    }
                } else {
                    main.stallCount = 0;
                }
                if (stuck) {
                    main.stallCount = 0;
                    main.statusText = "检测到模拟器音频输出异常，正在重置通道...";
                    main.refreshStatus();
                    main.releasePlayer();
                    PlaybackTarget app = main.currentTarget;
                    if (app != null) main.playTarget(app);
                } else {
                    // After a stall is handled, this branch does not repost the watchdog.
                    main.watchdogHandler.postDelayed(this, 2000);
                }
                break;
        }
    }
}
