/*
 * Unwraps a ShazamKit result: a Success yields its data, and a Failure becomes an
 * IllegalStateException such as "ShazamKit failed to <action>: <reason>". Any other subclass
 * raises Kotlin's NoWhenBranchMatchedException.
 */
package app.core;

import com.sytavio.shazamkit.ShazamKitResult;

import kotlin.NoWhenBranchMatchedException;

public abstract class ShazamResults {
    public static final Object unwrap(ShazamKitResult result, String action) {
        Object data;
        if (result instanceof ShazamKitResult.Success) {
            data = ((ShazamKitResult.Success) result).getData();
        } else {
            if (!(result instanceof ShazamKitResult.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            StringBuilder message = new StringBuilder("ShazamKit failed to ").append(action).append(": ");
            message.append(((ShazamKitResult.Failure) result).getReason());
            String text = message.toString();
            throw new IllegalStateException(text);
        }

        return data;
    }
}
