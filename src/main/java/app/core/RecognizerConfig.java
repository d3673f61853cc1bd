/*
 * Recognizer configuration in which everything except the item list is a fixed default.
 */
package app.core;

import java.util.Collections;

import java.util.List;

public final class RecognizerConfig {

    public final String backgroundColor;
    public final List items;
    public final int minCount;
    public final int batchSize;
    public final int threshold;
    public final int level;
    public final long timeoutMillis;
    public final int durationSeconds;
    public final boolean enabled;

    public RecognizerConfig(List items) {
        this.backgroundColor = "0A0A0F";
        // Wraps the caller's list as a read-only view without copying it, unlike Collection, which
        // copies first.
        this.items = Collections.unmodifiableList(items);
        // The clamps run on constants and change nothing: minCount is 30, batchSize 50, threshold
        // 10, level 30, the timeout 8000 ms and the duration 360.
        this.minCount = Math.max(0, 30);
        this.batchSize = Math.max(1, 50);
        this.threshold = Math.min(100, Math.max(0, 10));
        this.level = Math.min(100, Math.max(0, 30));
        this.timeoutMillis = Math.max(0L, 8000L);
        this.durationSeconds = Math.max(0, 360);
        this.enabled = true;
    }
}
