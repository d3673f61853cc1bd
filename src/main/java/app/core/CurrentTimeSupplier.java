/*
 * Supplies wall-clock milliseconds since the epoch on every call.
 */
package app.core;

import java.util.function.LongSupplier;

public final class CurrentTimeSupplier implements LongSupplier {
	@Override
	public final long getAsLong() {
		return System.currentTimeMillis();
	}
}
