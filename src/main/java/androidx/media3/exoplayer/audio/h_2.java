package androidx.media3.exoplayer.audio;

import app.core.ActivityHolder2;
import app.core.PlaybackManager;

/**
 * Not media3: the app's merged lambda that PlaybackManager.postFlagUpdate posts to the main thread
 * when the session's player is asked to skip (ResolvingPlayer): mode 2 moves the app to the next
 * station (c true) or the previous one.
 */
public final class h_2 implements Runnable {
    public final int a;
    public final PlaybackManager b;
    public final boolean c;

    public h_2(int a, PlaybackManager b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        PlaybackManager manager = this.b;
        // Read under the manager's lock, as ServiceCallbackTask does, so setUiCallback cannot clear
        // the callback between the check and the call.
        synchronized (manager) {
            ActivityHolder2 callback = manager.uiCallback;
            if (callback != null) {
                callback.activity.switchStation(this.c);
            }
        }
    }
}
