/*
 * Wraps an HttpURLConnection so a try-with-resources block disconnects it when the block exits.
 */
package app.core;

import java.net.HttpURLConnection;

/**
 * HTTP connection handle.
 */
public final class ConnectionHandle implements AutoCloseable {
    public final HttpURLConnection connection;

    public ConnectionHandle(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override public final void close() {
        connection.disconnect();
    }
}
