/*
 * Supplies wall-clock milliseconds from System.currentTimeMillis as a LongSupplier.
 */
package app.core;

import java.util.function.LongSupplier;

public final class ClockSupplier implements LongSupplier {

    public ClockSupplier() {
    }

    @Override
    public long getAsLong() {
        return System.currentTimeMillis();
    }

}
