/*
 * Turns a boxed Integer key into its int value from the wrapped HashMap, giving 0 for absent keys,
 * wherever a ToIntFunction is needed.
 */
package app.core;

import java.util.HashMap;
import java.util.function.ToIntFunction;

public final class IntMapLookup implements ToIntFunction {
    public final HashMap map;

    public IntMapLookup(HashMap hashMap) {
        this.map = hashMap;
    }

    @Override
    public final int applyAsInt(Object obj) {
        return ((Integer) this.map.getOrDefault((Integer) obj, Integer.valueOf(0))).intValue();
    }
}
