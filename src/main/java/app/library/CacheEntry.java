package app.library;

/**
 * The row LibrarySync.readCacheEntry reads from the Meizu Flyme open id provider: its value, result
 * code and expiry time (milliseconds). The kind is the merge tag its caller passes.
 */
public final class CacheEntry {
    public final int kind;
    public String value;
    public int code;
    public long expired;

    public CacheEntry(int kind) {
        this.kind = kind;
    }
}
