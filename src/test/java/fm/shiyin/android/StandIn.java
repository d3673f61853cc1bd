package fm.shiyin.android;

import android.animation.ValueAnimator;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.core.PlaybackManager;

import stubs.StandInServer;

import java.io.IOException;

/**
 * Starts the stand-in server of stubs/ (the outside hosts) on the local proxy port of the app's
 * settings, where MainActivity's start finds it and routes the remote hosts through it; as a rule,
 * for each test.
 */
final class StandIn extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws IOException {
        server = start();
        // Animations off, as the device's animator duration scale can set: a tween ends at its first
        // frame. Each frame moves Robolectric's clock a vsync on, so the visualiser bars' 100 ms
        // tween, started anew every 100 ms while a station plays, would never let the looper idle.
        ValueAnimator.setDurationScale(0f);
    }

    @Override
    protected void after() {
        // The app's one-off threads (a recognition's enrichment, a sign-in's start ...) post to the
        // activity's looper: they end within this test, not in the next one's sandbox.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("RadioApp-") || name.startsWith("ShiyinFM-")) && !name.equals("ShiyinFM-Worker")
                    && !name.equals("ShiyinFM-DanmakuPresence")) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        server.close();
        // The player and its session are one per process (PlaybackManager); each test starts anew.
        PlaybackManager manager = PlaybackManager.instance;
        if (manager != null && !manager.isReleased()) {
            manager.released = true;
            manager.player.release();
            manager.session.release();
        }
        PlaybackManager.instance = null;
    }

    /** The outside hosts go away (no network). */
    void stop() {
        server.close();
    }

    static StandInServer start() throws IOException {
        return StandInServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.local_proxy_port));
    }
}
