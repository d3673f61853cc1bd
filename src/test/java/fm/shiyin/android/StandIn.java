package fm.shiyin.android;

import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

import java.io.IOException;

/**
 * Starts the stand-in server of stubs/ (the outside hosts) on the local proxy port of the app's
 * settings, where MainActivity's start finds it and routes the remote hosts through it.
 */
final class StandIn {
    private StandIn() {
    }

    static StandInServer start() throws IOException {
        return StandInServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.local_proxy_port));
    }
}
