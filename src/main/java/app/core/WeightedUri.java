/*
 * Immutable pairing of a URI with a double weight.
 */
package app.core;

import java.net.URI;

public final class WeightedUri {
    public WeightedUri(URI uri, double weight) {
        this.uri = uri;
        this.weight = weight;
    }

    public final URI uri;
    public final double weight;
}
