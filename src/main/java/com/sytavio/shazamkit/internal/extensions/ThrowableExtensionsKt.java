/*
 * Rethrows its argument if it is a CancellationException; any other throwable, or null, makes it
 * return normally.
 */
package com.sytavio.shazamkit.internal.extensions;

import java.util.concurrent.CancellationException;

public final class ThrowableExtensionsKt {
    public static final void throwIfCancellationException(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            throw (CancellationException) throwable;
        }
    }
}
