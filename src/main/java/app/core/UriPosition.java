package app.core;

import java.net.URI;

/**
 * A URI plus a position associated with it.
 */
public final class UriPosition {
    /** The URI. */
    public final URI uri;
    /** The position. */
    public final double position;

    /**
     * Constructor.
     *
     * @param uri the URI.
     * @param position the position.
     */
    public UriPosition(URI uri, double position) {
        // Both values are stored as given, with no null or range checks.
        this.uri = uri;
        this.position = position;
    }
}
