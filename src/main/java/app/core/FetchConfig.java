/*
 * Immutable fetch settings: the constructor wraps the given station list in a read-only view, so
 * later changes to that list still show through, and sets every other field to a fixed constant
 * put through clamps, for example prefetchCount = min(100, max(0, 10)) = 10.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class FetchConfig
{
    public final String label;

    public final List<StationInfo> stations;
    public final int maxRetries;
    public final int pageSize;
    public final int prefetchCount;
    public final int maxBuffered;
    public final long timeoutMillis;
    public final int maxAgeSeconds;
    public final boolean enabled;

    public FetchConfig(List<StationInfo> stations)
    {
        this.label = "";
        this.stations = Collections.unmodifiableList(stations);
        this.maxRetries = Math.max(0, 30);
        this.pageSize = Math.max(1, 50);
        this.prefetchCount = Math.min(100, Math.max(0, 10));
        this.maxBuffered = Math.min(100, Math.max(0, 30));
        this.timeoutMillis = Math.max(0L, 8000L);
        this.maxAgeSeconds = Math.max(0, 360);
        this.enabled = true;
    }
}
