/*
 * Extracts an int from a SortableItem: kind 0 reads its index, any other kind its count; any other
 * object type fails the cast.
 */
package app.core;

import java.util.function.ToIntFunction;

public final class IntSelector implements ToIntFunction {
    public final int kind;

    public IntSelector(int value) {
        this.kind = value;
    }

    @Override
    public int applyAsInt(Object value) {
        switch (this.kind) {
            case 0:
                return ((SortableItem) value).index;
            default:
                return ((SortableItem) value).count;
        }
    }
}
