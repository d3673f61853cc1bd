/*
 * Checks whether a double lies in a half-closed range, with the lower bound included and the upper
 * bound excluded.
 */
package com.sytavio.shazamkit.internal.extensions;

import com.sytavio.shazamkit.HalfClosedDoubleRange;

public final class SemiClosedFloatRangeExtensionsKt {
    public static final boolean contains(HalfClosedDoubleRange range, double value) {
        return range.getLowerBound() <= value && value < range.getUpperBound();
    }
}
