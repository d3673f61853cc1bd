package fm.shiyin.android;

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
    }

    @Override
    protected void after() {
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
