/*
 * Bundles an open stream with a name, a URL and a second closeable resource, so that both close
 * together.
 */
package app.core;

import java.io.InputStream;
import java.net.URL;

public final class StreamResource implements AutoCloseable {
    public final InputStream stream;
    public final String name;
    public final URL url;
    public final AutoCloseable resource;

    public StreamResource(InputStream stream, String loadingText, URL seekParams, ConnectionHandle resource) {
        this.stream = stream;
        this.name = loadingText;
        this.url = seekParams;
        this.resource = resource;
    }

    @Override
    public final void close() throws Exception {
        AutoCloseable resourceToClose = this.resource;

        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } finally {
            // The resource is closed in finally even if closing the stream throws; it must not be
            // null, and if it also throws, its exception replaces the stream's.
            resourceToClose.close();
        }

    }
}
