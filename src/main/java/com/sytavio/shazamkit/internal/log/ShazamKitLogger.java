/*
 * Provides a process-wide switch for library log output. enableLogging and disableLogging flip a
 * static flag. lazyLog evaluates its message block only while the flag is set, then writes the
 * result to the Android log at info level under the ShazamKit tag.
 */
package com.sytavio.shazamkit.internal.log;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class ShazamKitLogger {
    public static final ShazamKitLogger INSTANCE = new ShazamKitLogger();
    /**
     * Starts false by Java default, so nothing is logged until enableLogging is called.
     */
    private static boolean isLoggingEnabled;

    private ShazamKitLogger() {
    }

    public final void disableLogging() {
        isLoggingEnabled = false;
    }

    public final void enableLogging() {
        isLoggingEnabled = true;
    }

    public final void lazyLog(Function0 block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if (isLoggingEnabled) {
            // The block's result is cast to String, so a block returning another type fails here
            // with ClassCastException.
            Log.i("ShazamKit", (String) block.invoke());
        }
    }
}
