/*
 * Immutable value holding a start, an end, a count and an enabled flag; the constructor takes
 * count before enabled, which differs from the field order.
 */
package app.core;

public final class Bounds {
    public final int start;
    public final int end;
    public final boolean enabled;
    public final int count;

    public Bounds(int start, int end, int count, boolean enabled) {
        this.start = start;
        this.end = end;
        this.enabled = enabled;
        this.count = count;
    }
}
