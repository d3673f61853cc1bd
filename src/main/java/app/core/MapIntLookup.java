/*
 * Adapts a HashMap into a ToIntFunction: an id returns its mapped value, or 0 when the map has no
 * entry for it.
 */
package app.core;

import java.util.HashMap;
import java.util.function.ToIntFunction;

/**
 * Map-backed int lookup.
 */
public final class MapIntLookup
        implements ToIntFunction<Integer> {
    /**
     * Constructor.
     *
     * @param map lookup.
     */
    public MapIntLookup(HashMap<Integer, Integer> map) {
        this.map = map;
    }

    @Override public final int applyAsInt(Integer id) {
        return map.getOrDefault(id, 0);
    }
    public final HashMap<Integer, Integer> map;
}
