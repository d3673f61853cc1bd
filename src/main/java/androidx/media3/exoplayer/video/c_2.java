package androidx.media3.exoplayer.video;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Not media3: the app's merged lambda that RequestGate (the insight poller's videoSink) and
 * PendingCheckTask's session run their UI steps on: each runnable is posted to the handler's thread.
 */
public final class c_2 implements Executor {
    public final Handler a;

    public c_2(Handler a) {
        this.a = a;
    }

    @Override
    public final void execute(Runnable command) {
        this.a.post(command);
    }
}
