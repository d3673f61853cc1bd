package app.cache;

/**
 * LibrarySync's cache of the Meizu Flyme open id support result: the result and the provider
 * version it was computed for. It is fresh once a result is cached. The kind is the merge tag its
 * caller passes.
 */
public final class LinkedNode {
    public final int kind;
    public Object cachedValue;
    public Object version;

    public LinkedNode(int kind) {
        this.kind = kind;
    }

    public boolean isFresh() {
        return cachedValue != null;
    }
}
