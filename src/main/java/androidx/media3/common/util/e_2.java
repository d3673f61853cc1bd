package androidx.media3.common.util;

import app.core.PreloadManager;

/**
 * Not media3: the app's merged lambda that PresenceTask hands to the presence reporter's worker
 * thread. Mode 6 reports that this device listens to the station: the danmaku client
 * (PreloadManager.playbackSource) asks the station's comments with the device id, which the server
 * counts as a listener; no new comments are wanted (the largest cursor). When the report ends, either
 * way, the in-flight flag is cleared so that the next 5 s tick may report again.
 */
public final class e_2 implements Runnable {
    public final PreloadManager a;
    public final String b;
    public final String c;
    public final int d;

    public e_2(PreloadManager a, String b, String c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        PreloadManager presence = this.a;
        try {
            presence.playbackSource.fetchMessages(Long.MAX_VALUE, this.b, this.c);
        } catch (Exception ignored) {
            // A failed report is dropped; the next tick reports again.
        } finally {
            presence.paused = false;
        }
    }
}
