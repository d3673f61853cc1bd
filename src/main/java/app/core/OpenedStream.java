/*
 * Bundles an opened InputStream with its name, its URL and the ConnectionHandle it came from, so
 * that a single close releases both the stream and the handle.
 */
package app.core;

import java.io.InputStream;
import java.net.URL;

public final class OpenedStream
implements AutoCloseable {
    public final InputStream stream;
    public final String name;
    public final URL url;
    public final AutoCloseable resource;

    @Override
    public final void close() throws Exception {
        AutoCloseable resource = this.resource;
        // A null stream is skipped. The finally block closes the handle even if closing the stream
        // throws, so resource must be non-null.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        }
        finally {
            resource.close();
        }
    }

    public OpenedStream(InputStream inputStream, String name, URL url, ConnectionHandle connectionHandle) {
        this.stream = inputStream;
        this.name = name;
        this.url = url;
        this.resource = connectionHandle;
    }
}
