/*
 * Extracts an int key from an IndexedItem: mode 0 returns start, and every other mode returns end.
 */
package app.core;

import java.util.function.ToIntFunction;

public final class PairIntSelector implements ToIntFunction {
    public final int mode;

    public PairIntSelector(int mode) {
        this.mode = mode;
    }

    @Override
    public final int applyAsInt(Object object) {
        switch (this.mode) {
            case 0: {
                return ((IndexedItem)object).start;
            }
        }
        return ((IndexedItem)object).end;
    }
}
